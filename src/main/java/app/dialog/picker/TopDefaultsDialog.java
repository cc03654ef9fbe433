/*
 * Bottom dialog with ratio 0, so its height wraps its content, built on a fixed frame layout.
 * Layouts passed later are inflated into that frame's ViewStub.
 */
package app.dialog.picker;

import android.content.Context;
import android.view.ViewStub;

import com.zendemex.doctor.R;

public class TopDefaultsDialog extends BottomDialog {

    public TopDefaultsDialog(Context context) {
        super(context, 0);
        // Calls super directly, because this class's override targets the stub inside this frame.
        super.setContentView(R.layout.top_defaults_view_pickerview_dialog);
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewStub viewStub = findViewById(com.taobao.accs.R.id.content);
        viewStub.setLayoutResource(layoutResID);
        // A ViewStub leaves the hierarchy once inflated, so this override works for one call per
        // dialog.
        viewStub.inflate();
    }
}
