// Stand-in for the upload service library's UploadInfo: names the upload (its id).
package net.gotev.uploadservice;

public final class UploadInfo {
    private final String uploadId;

    public UploadInfo(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    @Override
    public String toString() {
        return "UploadInfo{uploadId=" + uploadId + "}";
    }
}
