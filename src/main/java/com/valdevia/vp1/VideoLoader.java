/*
 * Reads the videos of one MediaStore bucket into VIdeoInfo objects in a chosen sort order, turning
 * size, date and duration into display strings. loadVideos queries the external video table, walks
 * the cursor once to format each row, then closes the cursor.
 */
package com.valdevia.vp1;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valdevia.vp1.service.VIdeoInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

class VideoLoader {

    public final Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * sortOption picks the column and direction: 0/1 newest/oldest modified, 2/3 longest/shortest,
     * 4/5 name ascending/descending, 6/7 largest/smallest. Any other value leaves order null, so
     * the provider's default order applies.
     */
    public List<VIdeoInfo> loadVideos(String bucket, int sortOption) {
        String[] selectionArgs = {bucket};
        String selectionClause = "bucket_id =?";
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION
        };
        String order = null;
        switch (sortOption) {
            case 0:
                order = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
                break;
            case 1:
                order = MediaStore.Video.Media.DATE_MODIFIED;
                break;
            case 2:
                order = MediaStore.Video.Media.DURATION + " DESC";
                break;
            case 3:
                order = MediaStore.Video.Media.DURATION;
                break;
            case 4:
                order = MediaStore.Video.Media.DISPLAY_NAME;
                break;
            case 5:
                order = MediaStore.Video.Media.DISPLAY_NAME + " DESC";
                break;
            case 6:
                order = MediaStore.Video.Media.SIZE + " DESC";
                break;
            case 7:
                order = MediaStore.Video.Media.SIZE;
                break;
        }
        Cursor cursor = context.getContentResolver()
                .query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selectionClause,
                        selectionArgs,
                        order
                );
        List<VIdeoInfo> videoList = new ArrayList<VIdeoInfo>();
        while (cursor.moveToNext()) {
            VIdeoInfo videoDetail =
                    new VIdeoInfo();
            // Column indexes follow the projection order: id, size, date modified, path, name,
            // duration.
            String id = cursor.getString(0);
            String size = cursor.getString(1);

            DecimalFormat df = new DecimalFormat("#.##");
            df.setRoundingMode(RoundingMode.FLOOR);
            // SIZE is in bytes. The unit steps up by 1024 while the value reaches 1024, floored to
            // two decimals: 1,572,864 bytes is 1536 KB, which becomes "1.5 MB".
            double size_double = (Double.parseDouble(size)) / 1024.0;
            String value = df.format(size_double) + " KB";

            if (size_double >= 1024) {
                value = df.format((size_double / 1024)) + " MB";
                if ((size_double / 1024) >= 1024) {
                    value = df.format(((size_double / 1024) / 1024)) + " GB";
                }
            }
            videoDetail.size = value;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // DATE_MODIFIED is in seconds, so it is multiplied by 1000 for Date; the date is
            // formatted in the device's default time zone.
            Date date = new Date(Long.parseLong(cursor.getString(2)) * 1000);
            String dateString = dateFormat.format(date);

            videoDetail.date = dateString;
            videoDetail.path = cursor.getString(3);
            videoDetail.name = cursor.getString(4);

            String duration = null;
            try {
                duration = cursor.getString(5);
                // A null or non-numeric duration makes parseInt throw NumberFormatException. For
                // example, 3,725,000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, so
                // "01:02:05"; 125,000 ms gives "02:05".
                long time = Integer.parseInt(duration);
                long secondsDetail = TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
                long minutes = TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));
                long hours = TimeUnit.MILLISECONDS.toHours(time);
                if (hours >= 1) {
                    duration = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", secondsDetail);
                } else {
                    duration = String.format("%02d", minutes) + ":" + String.format("%02d", secondsDetail);
                }



            } catch (NumberFormatException ex) {
                // A row whose duration cannot be parsed is still listed, with its duration left
                // null.
                ex.printStackTrace();
                duration = null;
                videoDetail.duration = duration;
                videoList.add(videoDetail);
                continue;
            }
            videoDetail.duration = duration;
            videoList.add(videoDetail);
        }
        cursor.close();
        return videoList;
    }
}
