// Stand-in for the Umeng update SDK listener (no registry here serves the SDK).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
