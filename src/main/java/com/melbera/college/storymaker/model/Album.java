package com.melbera.college.storymaker.model;

/**
 * One media store image bucket: its name, image count, the file path of one of its images and
 * its bucket id.
 */
public class Album {
    public String title;
    /**
     * Number of media store rows in the bucket, counted by GalleryHelper.getImageFolders.
     */
    public int imgCount;
    public String imgUri;
    public String bucketId;
}
