// Stand-in for NetEase NIM SDK (网易云信) public API: observers of NOS transfers.
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;

public interface NosServiceObserve {
    void observeNosTransferStatus(Observer<NosTransferInfo> observer, boolean register);

    void observeNosTransferProgress(Observer<NosTransferProgress> observer, boolean register);
}
