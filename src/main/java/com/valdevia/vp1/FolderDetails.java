package com.valdevia.vp1;

/**
 * Plain holder for a video folder: its MediaStore bucket id, its name and its number of videos;
 * every field starts as null.
 */
public class FolderDetails {

    public String folderId;
    public String folderName;
    public String folderPath;
    public String folderCount;

}
