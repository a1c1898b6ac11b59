package kd.bos.mq;

/**
 * Stand-in of the message queue's answer to a delivered message.
 */
public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);

    void discard(String messageId);
}
