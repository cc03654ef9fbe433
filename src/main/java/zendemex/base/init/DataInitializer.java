/*
 * init sends ConfigTask through HttpTool.start. A non-null entity from the server is stored in
 * CurrentData.remoteConfig(). A failed request is only logged, and the config held before stays as
 * it was. The call returns at once, so the config is not ready when init returns.
 */
package zendemex.base.init;

import android.content.Context;

import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.log.Log;
import com.zendemex.base.bean.RemoteEntity;
import com.zendemex.base.dao.CurrentData;

/** Loads the remote configuration at start and keeps it through CurrentData.remoteConfig(). */
public class DataInitializer {
    private static final DataInitializer INSTANCE = new DataInitializer();

    public static DataInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        HttpTool.start(new ConfigTask(), new Response<RemoteEntity>() {
            @Override
            public void onSuccess(RemoteEntity data) {
                // A null answer is skipped, so an empty reply does not wipe the stored config.
                if (data != null) CurrentData.remoteConfig().set(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("DataInitializer", "config not loaded: " + code + " " + msg);
            }
        });
    }

    /**
     * No parameters are added; the request is just the path.
     */
    static class ConfigTask extends InternalTask<RemoteEntity> {
        @Override
        public String getPath() {
            return "/app/config/getConfig";
        }
    }
}
