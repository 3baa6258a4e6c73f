package com.pelvavex.statusdownloader.videodownloader.whatsappsaver;

/**
 * Ids of the views that the dialogs, viewers and lists look up, as the layouts declare them.
 */
public final class ViewIds {
    public static final int btOk = R.id.btOk;
    public static final int btAppPage = R.id.btAppPage;
    public static final int btShare = R.id.btShare;
    public static final int btClose = R.id.btClose;
    public static final int btSave = R.id.btSave;
    public static final int videoView = R.id.videoView;
    public static final int recentStatusList = R.id.recentStatusList;
    public static final int savedStatusList = R.id.savedStatusList;

    private ViewIds() {
    }
}
