// Stand-in for mobile-ffmpeg's ExecuteCallback (com.arthenica.mobileffmpeg), written for this project.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
