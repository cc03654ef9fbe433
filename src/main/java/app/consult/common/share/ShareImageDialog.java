package app.consult.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dubmic.basic.view.UIToast;
import com.zendemex.base.bean.ShareInfoBean;
import com.zendemex.base.share.ShareDialog;

import java.util.List;

/**
 * Bottom sheet with a page's share picture: 分享 hands the picture (and the first entry's text and link) to the
 * system share sheet.
 */
public class ShareImageDialog extends ShareDialog {
    private final Bitmap bitmap;
    private final List<ShareInfoBean> shareInfo;
    private final String title;

    /**
     * url and path are the picture's address and local file; id names the shared page.
     */
    public ShareImageDialog(Context context, int themeResId, String url, Bitmap bitmap, String path,
                            List<ShareInfoBean> shareInfo, String id, String title) {
        super(context, null, themeResId, shareInfo, null, title, id, title);
        this.bitmap = bitmap;
        this.shareInfo = shareInfo;
        this.title = title;
    }

    @Override
    protected void addEntries(LinearLayout root, float dp) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (360 * dp)));
        root.addView(image);
        TextView share = entry("分享", dp);
        share.setOnClickListener(v -> {
            share();
            dismiss();
        });
        root.addView(share);
    }

    private void share() {
        String saved = bitmap == null ? null
                : MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, title, title);
        if (saved == null) {
            UIToast.show(getContext(), "分享失败");
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        if (shareInfo != null && !shareInfo.isEmpty()) {
            ShareInfoBean info = shareInfo.get(0);
            String text = TextUtils.isEmpty(info.content) ? "" : info.content;
            if (!TextUtils.isEmpty(info.url)) text = text.isEmpty() ? info.url : text + "\n" + info.url;
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(getContext() instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);
    }
}
