package app.reactive;

/**
 * 同时作为订阅者和发布者的处理器接口
 */
public interface StreamProcessor<T, R>
        extends Publisher<R>, Subscriber<T> {

    // 完成通知处理
    @Override
    void onComplete();
    // 订阅者发生错误处理
    @Override
    void onError(Throwable error);
    // 订阅消息处理
    @Override
    void onNext(T item);
    // 订阅建立时的处理
    @Override
    void onSubscribe(Subscription subscription);
    // 启动订阅处理
    @Override
    void subscribe(Subscriber<? super R> subscriber);
}
