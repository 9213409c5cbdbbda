package com.cynovio.android.logger.storage;

import com.cynovio.android.logger.LogData;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 로그 데이터 배치 파일 관리
 */
class LogFile extends ObjectsFile<LogData> {
    /**
     * Serial form follows File; the logged objects are written to the file's contents, not stored
     * in this object.
     */
    private static final long serialVersionUID = 1405924571445849579L;

    LogFile(String name) {
        super(name);
    }

    /**
     * Keeps the absolute path, so queue ordering and equality compare full paths.
     */
    LogFile(File file) {
        super(file.getAbsolutePath());
    }

    /**
     * 해당 로그 데이터 배치를 파일에서 읽어옴
     *
     * @throws IOException            I/O 오류
     * @throws ClassNotFoundException 클래스 검색 오류
     */
    List readLog() throws IOException, ClassNotFoundException {
        // Once read, this instance returns its cached list and does not read the file again.
        return loadObjects();
    }

    /**
     * 로그 데이터 배치를 파일에 저장
     *
     * @param batch 로그 데이터 배치
     * @param append Append 여부
     * @throws IOException            I/O 오류
     * @throws ClassNotFoundException 클래스 검색 오류
     */
    void saveLog(List batch, boolean append) throws IOException, ClassNotFoundException {
        saveObjects(batch, append);
    }
}
