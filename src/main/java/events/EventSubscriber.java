package events;

import java.util.concurrent.Executor;

/** Where parts of the app subscribe to events of a type published elsewhere. */
public interface EventSubscriber {

    /** Calls the handler on the executor for each event whose payload is of the type. */
    <T> void subscribe(Class<T> type, Executor executor, Handler<T> handler);

    interface Handler<T> {
        void handle(Event<T> event);
    }

    interface Event<T> {
        T getPayload();
    }
}
