// Stand-in for the BGA QRCode library, which no registry serves: which codes a scan looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL
}
