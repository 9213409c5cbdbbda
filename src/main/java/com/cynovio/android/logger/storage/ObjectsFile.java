/*
 * Reads and writes a sequence of Java-serialized objects in one file and keeps the objects it has
 * handled in memory. The class is itself the File, so path, existence checks and deletion come
 * from File. loadObjects reads the file once and afterwards serves the cached list. saveObjects
 * first brings the cache in line with the file, then writes the new objects and adds them to the
 * cache, so later loads on the same instance skip the disk.
 */
package com.cynovio.android.logger.storage;

import objectio.AppendableObjectOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 임의의 객체 배열을 파일에 write/read 처리
 */
public class ObjectsFile<T> extends File {
    private static final long serialVersionUID = -7992264512187863921L;
    /**
     * This is null until the first load or save and is reused after that, so writes to the same
     * path through another instance are not seen here.
     */
    private List<T> mCachedObjects;

    public ObjectsFile(String absolutePath) {
        super(absolutePath);
    }

    public ObjectsFile(File orig) {
        super(orig.getAbsolutePath());
    }

    /**
     * 파일에서 객체 리스트를 읽어옴
     *
     * @return 객체 리스트
     */
    private List readFromFile() throws IOException, ClassNotFoundException {
        List objects = new ArrayList();

        ObjectInputStream raw = null;
        BufferedInputStream buffer = null;
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(this);
            buffer = new BufferedInputStream(stream);
            // A single ObjectInputStream covers the whole file, so bytes appended later must read
            // as a continuation of the stream that the first write began. For a zero-length file,
            // this constructor throws EOFException outside the catch below.
            raw = new ObjectInputStream(buffer);

            try {
                // The loop ends only on EOFException, so every object up to the end of the file is
                // collected.
                while (true) {
                    Object object = raw.readObject();
                    objects.add(object);
                }
            } catch (EOFException e) {
                // End of file.
            }

        } finally {
            // raw is closed first. The later closes on buffer and stream cover the case where a
            // constructor threw before raw was assigned.
            try {
                if (raw != null) {
                    raw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return objects;
    }


    /**
     * 파일에 객체들을 기록
     *
     * @param objects 객체 리스트
     * @param append  Append 여부
     */
    private void writeToFile(List objects, boolean append) throws IOException {
        ObjectOutputStream raw = null;
        OutputStream buffer = null;
        OutputStream stream = null;

        try {
            boolean exists = this.exists();

            // Appending needs an existing file. Otherwise, even with append true, the file is
            // created fresh through a plain ObjectOutputStream, which writes a stream header
            // first.
            if (exists && append) {
                stream = new FileOutputStream(this, true);   // append
                buffer = new BufferedOutputStream(stream);
                raw = new AppendableObjectOutputStream(buffer);

            } else {
                stream = new FileOutputStream(this, false);  // overwrite
                buffer = new BufferedOutputStream(stream);
                raw = new ObjectOutputStream(buffer);
            }

            // Write generic objects to file.
            for (Object object : objects) {
                raw.writeObject(object);
            }

        } finally {
            // Closing raw first flushes its buffered bytes through buffer into the file. Errors
            // from every close are only printed and not rethrown.
            try {
                if (raw != null) {
                    raw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 캐시된 객체 리스트가 있으면 반환. 없으면 파일로부터 읽어서 반환
     *
     * @return 객체 리스트
     * @throws IOException            I/O 오류
     * @throws ClassNotFoundException 클래스 검색 오류
     */
    public List loadObjects() throws IOException, ClassNotFoundException {
        // Returns the cached list itself, so a later saveObjects on this instance changes what an
        // earlier caller holds.
        if (mCachedObjects != null) {
            return mCachedObjects;
        }
        mCachedObjects = readFromFile();
        return mCachedObjects;
    }

    /**
     * 파일에 객체 리스트를 저장
     *
     * @param objects 객체 리스트
     * @param append  Append 여부
     * @throws IOException            I/O 오류
     * @throws ClassNotFoundException 클래스 검색 오류
     */
    public void saveObjects(List objects, boolean append) throws IOException, ClassNotFoundException {
        // Without a cache, appending to an existing file first reads it so the cache covers old
        // and new objects; for example, 3 stored objects plus a save of 2 leaves 5 cached.
        if (mCachedObjects == null) {
            if (this.exists() && append) {
                mCachedObjects = readFromFile();
            } else {
                mCachedObjects = new ArrayList();
            }

        } else {
            // Overwriting clears the cache before writing, so if writeToFile throws, the cache
            // stays empty and the new objects are not added.
            if (!append) {
                mCachedObjects.clear();
            }
        }
        writeToFile(objects, append);
        mCachedObjects.addAll(objects);
    }
}
