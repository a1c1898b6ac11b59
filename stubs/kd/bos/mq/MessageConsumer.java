package kd.bos.mq;

/**
 * Stand-in of the message queue's consumer, called once for each delivered message.
 */
public interface MessageConsumer {

    void onMessage(Object body, String messageId, boolean resend, MessageAcker messageAcker);
}
