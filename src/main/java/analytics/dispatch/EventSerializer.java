/*
 * Converts analytics events to and from bytes with standard Java object serialization, so
 * LockedSerializedQueue can store them in the FileQueue.
 */
package analytics.dispatch;

import com.cynovio.android.push.analytics.AnalyticsEvent;

import queue.file.SerializedQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EventSerializer implements SerializedQueue.Serializer {
    @Override
    public byte[] serialize(Object object) throws IOException {
        // Any object other than an AnalyticsEvent fails this cast with ClassCastException.
        return toBytes((AnalyticsEvent) object);
    }

    public byte[] toBytes(AnalyticsEvent event) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(event);
        return bos.toByteArray();
    }

    /**
     * Reading fails with ClassNotFoundException, or ClassCastException, when the stored bytes hold
     * some other class.
     */
    @Override
    public AnalyticsEvent deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bis);
        return (AnalyticsEvent) ois.readObject();
    }
}
