/*
 * Copies a fixed set of EXIF tags from one image onto another file and edits EXIF fields in place
 * through Android's ExifInterface. copyExifFromPath and copyExifFromStream open the source and
 * hand it to copyExif, which reads each tag from the source, sets it on a fresh interface for
 * newPath and saves once. writeUserComment and updateDateTime likewise open, set and save a single
 * path. Most failures are printed or logged rather than thrown, so callers learn of them only
 * through a false return or not at all. The orientation helpers convert between degree values and
 * EXIF orientation codes.
 */
package com.peltelor.presentation.utils;

import android.annotation.TargetApi;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifInterfaceCompat extends ExifInterface {

    private static final String LOG_TAG = "EP_ExifCompat";

    public ExifInterfaceCompat(String filename) throws IOException, RuntimeException {
        super(filename);
    }
    /**
     * Reading EXIF from a stream needs API 24, where ExifInterface gained this constructor.
     */
    @TargetApi(24)
    public ExifInterfaceCompat(InputStream inputStream) throws IOException, RuntimeException {

        super(inputStream);
    }

    /**
     * Returns false if the source cannot be opened; otherwise the result is copyExif's.
     */
    public static boolean copyExifFromPath(String OldPath, String NewPath, boolean copyOrientation, String userComment) {
        try {
        	return copyExif(new ExifInterfaceCompat(OldPath) , NewPath, copyOrientation, userComment);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static final String USER_COMMENT_TAG = "UserComment";

    public static final String MEDIA_ID_PREFIX = "ep_media_id:";
    public static final String MD5_PREFIX = "ep_md5:";

	/**
	 * Every tag listed below is written, even when the source lacks it, because nullToEmpty turns
	 * a missing value into an empty string. Returns true only after saveAttributes succeeds.
	 */
	public static boolean copyExif(ExifInterface oldExif, String newPath, boolean copyOrientation, String userComment) {

		try {
			ExifInterface newExif = new ExifInterfaceCompat(newPath);

			newExif.setAttribute(ExifInterface.TAG_APERTURE_VALUE, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_APERTURE_VALUE)));
			newExif.setAttribute(ExifInterface.TAG_F_NUMBER, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_F_NUMBER)));
			newExif.setAttribute(ExifInterface.TAG_DATETIME, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_DATETIME)));
			newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)));
			newExif.setAttribute(ExifInterface.TAG_FLASH, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_FLASH)));
			newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)));
			newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)));
			newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)));
			// The literal ISO tag is copied alongside TAG_ISO_SPEED_RATINGS, so both names are
			// carried over.
			newExif.setAttribute("ISO", nullToEmpty(oldExif.getAttribute("ISO")));
			newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)));
			newExif.setAttribute(ExifInterface.TAG_MAKE, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_MAKE)));
			newExif.setAttribute(ExifInterface.TAG_MODEL, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_MODEL)));
            // When orientation is not copied, the new file keeps whatever orientation it already
            // has, since newExif was read from newPath.
            if (copyOrientation) {
                newExif.setAttribute(ExifInterface.TAG_ORIENTATION, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_ORIENTATION)));
            }
			newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)));
			newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, nullToEmpty( oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF)));
			newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)));
			newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)));
			newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)));
			newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)));
			newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)));
			newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD)));
			newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)));
			newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, nullToEmpty(oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE)));

            newExif.setAttribute(USER_COMMENT_TAG, userComment);

			// Nothing reaches the file until this single save, so a failure in any earlier step
			// leaves the copied tags unwritten.
			newExif.saveAttributes();
			return true;

		} catch (Throwable e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));

            // As a fallback, only the user comment is written to a newly opened interface; the
            // method still returns false even when this retry saves.
            if(!TextUtils.isEmpty(userComment)) {
    			try {
                    ExifInterface newExif = new ExifInterfaceCompat(newPath);
                    newExif.setAttribute(USER_COMMENT_TAG, userComment);
                    newExif.saveAttributes();

    			} catch (Throwable e1) {
    				e1.printStackTrace();
    			}
            }

		}

		return false;
	}

    /**
     * Same as copyExifFromPath, but the source is read from a stream, which needs API 24 through
     * the stream constructor.
     */
    public static boolean copyExifFromStream(InputStream oldInputStream, String newPath,
            boolean copyOrientation, String userComment) {
        try {
            return copyExif(new ExifInterfaceCompat(oldInputStream), newPath, copyOrientation, userComment);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * An empty or null comment is skipped without opening the file, and any failure is printed and
     * swallowed.
     */
    public static void writeUserComment(String path, String userCommentText) {
        if(!TextUtils.isEmpty(userCommentText)) {
            try {
                ExifInterface exif = new ExifInterfaceCompat(path);
                exif.setAttribute(USER_COMMENT_TAG, userCommentText);
                exif.saveAttributes();

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shifts TAG_DATETIME one second later and sets TAG_DATETIME_DIGITIZED to the current time. A
     * missing tag or a value the parser rejects is written back unchanged, for example as an empty
     * string, while the digitized time is still set.
     */
    public static void updateDateTime(String path) {
        if(TextUtils.isEmpty(path)) return;

        // Written in the fixed EXIF form, zero-padded: 09:03:07. The unpadded pattern below also
        // accepts padded values when parsing.
        SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

        try {
            ExifInterface exif = new ExifInterfaceCompat(path);

            String dateTime = nullToEmpty(exif.getAttribute(ExifInterface.TAG_DATETIME));

            SimpleDateFormat dateformat = (SimpleDateFormat) DateFormat.getDateInstance();
            dateformat.applyPattern("yyyy:MM:dd H:m:s");

            try {
            Date exifDate = dateformat.parse(dateTime);
            exifDate.setTime(exifDate.getTime() + 1000); // Add a second so it has a different timestamp to original
            // The one-second shift carries through the fields, so 12:30:59 is written back as
            // 12:31:00.
            dateTime = exifDateFormat.format(exifDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);

            // Set the digitized date time to now
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exifDateFormat.format(new Date()));

            exif.saveAttributes();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a degree string and maps it; null or non-numeric text is printed and returns 0, the
     * value of ORIENTATION_UNDEFINED.
     */
    public static int toExifOrientation(String degreesText) {
        try {
            return degreesToExifOrientation(Integer.valueOf(degreesText).intValue());
        } catch (Throwable th) {
            th.printStackTrace();
            return 0;
        }
    }

    /**
     * Only exact 0, 90, 180 and 270 match; 360, -90 or 45 give ORIENTATION_UNDEFINED.
     */
    public static int degreesToExifOrientation(int degrees) {
        switch(degrees) {
            case 0:
                return  ExifInterface.ORIENTATION_NORMAL;
            case 90:
                return  ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return  ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return  ExifInterface.ORIENTATION_ROTATE_270;
        }
        return  ExifInterface.ORIENTATION_UNDEFINED;
    }

    /**
     * Codes other than the four rotations, such as the flipped or transposed ones and UNDEFINED,
     * give 0, so flip information is lost in a round trip through degreesToExifOrientation.
     */
    public static int exifOrientationToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return 0;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }
        return 0;
    }

	private static String nullToEmpty(String inString) {
		if (inString == null)
			return "";
		else
			return inString;
	}
}
