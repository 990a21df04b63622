package cn.bertsir.zbar;

/**
 * Stand-in for the ZBar scanner's ScanCallback (cn.bertsir.zbar): receives the text of a code the
 * camera stand-in (CameraPreview) has read.
 */
public interface ScanCallback {

    void onScanResult(String result);
}
