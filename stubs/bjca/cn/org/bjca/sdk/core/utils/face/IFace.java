// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.utils.face;

public interface IFace {
    void success();

    void cancel();

    void usePin();
}
