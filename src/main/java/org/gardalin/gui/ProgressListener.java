package org.gardalin.gui;

/**
 * Receives the progress of an archive job.
 */
public interface ProgressListener
{
    /**
     * @param ratio the compression ratio text, or null when there is none
     */
    void update(int percent, String status, String total, String done, String current, String archiveId, String ratio);
}
