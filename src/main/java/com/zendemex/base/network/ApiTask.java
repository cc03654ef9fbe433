package com.zendemex.base.network;

import com.dubmic.basic.bean.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * A form request to a path whose answer Gson reads by the given type: the whole response when the
 * type is a ResponseBean, otherwise the type of its data.
 */
public class ApiTask<T> extends FormTask<T> {
    private final String path;
    private final Type type;

    public ApiTask(String path, Type type) {
        this.path = path;
        this.type = ResponseBean.class.isAssignableFrom(TypeToken.get(type).getRawType())
                ? type : TypeToken.getParameterized(ResponseBean.class, type).getType();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void onRequestResult(Reader reader) throws Exception {
        responseBean = gson.fromJson(reader, type);
    }
}
