package com.dlna.cast.manager;

import com.dlna.cast.bean.CastInfo;

/** The cast module: what is being cast, which the remote-control screen shows and drives. */
public class DlnaManager {

    private static final DlnaManager INSTANCE = new DlnaManager();

    private CastInfo castInfo;

    public static DlnaManager getInstance() {
        return INSTANCE;
    }

    public void cast(CastInfo info) {
        castInfo = info;
    }

    public CastInfo getCastInfo() {
        return castInfo;
    }
}
