package com.valnonor.sdk.util;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;

/**
 * HttpUtil 的应答回调, 在主线程调用. T 由子类的类型参数给出, 需要一个以 JSONObject 为参数的构造方法.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Exception exp);

    T parse(String answer) throws Exception {
        // T is read from the subclass's generic superclass. This works only for a direct subclass
        // with a concrete class argument, such as an anonymous new ResultCallback<Foo>(){}.
        // Otherwise the casts throw, and HttpUtil reports that to onError.
        Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        @SuppressWarnings("unchecked")
        T result = (T) type.getConstructor(JSONObject.class).newInstance(new JSONObject(answer));
        return result;
    }
}
