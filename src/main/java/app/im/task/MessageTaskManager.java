/*
 * Tasks given to addTask queue on one single-thread executor, so each send runs to its end,
 * uploads included, before the next begins. run reads the body param as JSON and uploads each
 * image, then each voice, through upload. It puts the returned addresses on the beans and into
 * extBean, writes the body back, and posts every param to SEND_PATH. Listeners sit in a
 * copy-on-write list, so they can be added or removed while a task notifies them. Their callbacks
 * all arrive on the executor thread.
 */
package app.im.task;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.OnProgressListener;
import com.dubmic.basic.http.Result;
import com.dubmic.basic.http.internal.InternalUploadTask;
import com.dubmic.basic.http.oss.OssBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendemex.base.network.ApiTask;
import com.zendemex.doctor.bean.AppraisalImageBean;
import com.zendemex.doctor.bean.UploadBean;
import com.zendemex.doctor.bean.VoiceBean;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.image.UploadListener;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Runs the chat send tasks one after another: uploads a task's images and voices, writes their addresses into the
 * message body (extBean.fileurl, and cover for an image), posts the message form, and tells the listeners.
 */
public class MessageTaskManager {
    public static final String SEND_PATH = "/im/user/sendMessage";

    /**
     * Made on the first getInstance call. The synchronized getter keeps two threads from creating
     * two managers, each with its own queue.
     */
    private static MessageTaskManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<UploadListener<UploadBean, Object>> listeners = new CopyOnWriteArrayList<>();

    public static synchronized MessageTaskManager getInstance() {
        if (instance == null) instance = new MessageTaskManager();
        return instance;
    }

    public void addListener(UploadListener<UploadBean, Object> listener) {
        // A listener already in the list is ignored, so registering it twice still gives one
        // callback per event.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(UploadListener<UploadBean, Object> listener) {
        listeners.remove(listener);
    }

    public void addTask(UploadBean task) {
        // A null task is dropped without telling the listeners.
        if (task != null) executor.execute(() -> run(task));
    }

    private void run(UploadBean task) {
        try {
            String body = task.getParams().get("body");
            JsonObject message = body == null ? null : JsonParser.parseString(body).getAsJsonObject();
            // With no body, or an extBean that is not a JSON object, files still upload and the
            // beans get their addresses, but nothing in the body changes.
            JsonObject ext = message != null && message.has("extBean") && message.get("extBean").isJsonObject()
                    ? message.getAsJsonObject("extBean") : null;
            // The total number of files, used for progress: for example, 2 images and 1 voice give
            // 3. done counts positions across both lists.
            int files = (task.images == null ? 0 : task.images.size()) + (task.voices == null ? 0 : task.voices.size());
            int done = 0;
            if (task.images != null) {
                for (AppraisalImageBean image : task.images) {
                    String url = upload(task, image.getSource(), done++, files);
                    image.setSource(url);
                    if (ext != null) {
                        // Each later file overwrites these keys, so the body keeps the last
                        // address. A voice after images replaces fileurl, but cover stays the last
                        // image's.
                        ext.addProperty("fileurl", url);
                        ext.addProperty("cover", url);
                    }
                }
            }
            if (task.voices != null) {
                for (VoiceBean voice : task.voices) {
                    String url = upload(task, voice.playUrl, done++, files);
                    voice.setPlayUrl(url);
                    if (ext != null) ext.addProperty("fileurl", url);
                }
            }
            // Puts the rewritten JSON back under body before the params are copied into the send
            // task.
            if (message != null) task.addParams("body", message.toString());
            ApiTask<Object> send = new ApiTask<>(SEND_PATH, Object.class);
            for (Map.Entry<String, String> param : task.getParams().entrySet()) send.addParams(param.getKey(), param.getValue());
            ResponseBean<Object> response = send.execute(null);
            // Any result other than 1 is a failure. The server's message travels in the
            // IOException to onFailure.
            if (response.getResult() != 1) throw new IOException(response.getMsg());
            for (UploadListener<UploadBean, Object> listener : listeners) listener.onSuccess(task, response.getData());
        } catch (Exception e) {
            // A parse error, a failed upload or a failed send all end the task here. Files
            // uploaded before the failure keep their new addresses on the beans.
            for (UploadListener<UploadBean, Object> listener : listeners) listener.onFailure(task, e);
        }
    }

    /** Uploads one file and returns its address; progress goes to the listeners as a percentage of the task. */
    private String upload(UploadBean task, String path, int index, int count) throws IOException {
        File file = new File(path);
        // A path that is not an existing file, such as an address from an earlier upload, comes
        // back unchanged, with no request and no progress.
        if (!file.isFile()) return path;
        // sent[0] holds the bytes so far and sent[1] the total. The array lets the anonymous
        // listener change them, and a starting total of 1 avoids dividing by zero before onStart.
        final long[] sent = {0, 1};
        OnProgressListener progress = new OnProgressListener() {
            @Override
            public void onStart(long total) {
                // Clamped to 1 so that a reported total of 0 cannot make the division by zero.
                sent[1] = Math.max(total, 1);
            }

            @Override
            public void onProgressChanged(long increase) {
                sent[0] += increase;
                // Progress across the whole task: file index 1 of 3, half sent, gives (1 + 0.5) *
                // 100 / 3 = 50. The min keeps one file from counting past its own share.
                float percent = (index + Math.min(1f, sent[0] / (float) sent[1])) * 100f / count;
                for (UploadListener<UploadBean, Object> listener : listeners) listener.onUploadProgress(task, percent);
            }
        };
        // A missing businessId is sent as an empty string. blockingFirst makes the executor thread
        // wait for each upload in turn.
        String businessId = task.getParams().get("businessId");
        Result<ResponseBean<OssBean>> result = HttpTool.just(Schedulers.trampoline(),
                new InternalUploadTask(businessId == null ? "" : businessId, file), progress).blockingFirst();
        ResponseBean<OssBean> bean = result.data();
        // A null response, a result other than 1 or missing data each fail the whole task.
        if (bean == null || bean.getResult() != 1 || bean.getData() == null) {
            throw new IOException(bean == null ? "上传失败" : bean.getMsg());
        }
        return bean.getData().getLinkUrl();
    }
}
