package com.valdevia.vp1;

/**
 * Plain holder for a folder's name, path and thumbnail path; every field starts as null.
 */
public class FolderDetails {

    public String folderName;
    public String folderPath;
    public String folderThumb;

}
