package com.cynovio.android.process;

import java.io.IOException;

class ProcStat extends ProcFile {

    private final String[] mFields;

    private ProcStat(String path) throws IOException {
        super(path);
        // Whitespace split gives zero-based fields, so each index is the kernel's 1-based stat
        // field number minus one.
        mFields = getContent().split("\\s+");
    }

    public static ProcStat forPid(int pid) throws IOException {
        return new ProcStat("proc" + "/" + pid + "/stat");
    }

    /**
     * 프로세스 시작 시간 (clock ticks)
     *
     * @return start time
     */
    long getStartTime() {
        // Index 21 is the start time, index 13 user time and index 14 system time, all in clock
        // ticks.
        return Long.parseLong(mFields[21]);
    }

    /**
     * 커널 모드에서 코드를 실행하는 시간 (clock ticks)
     *
     * @return system time
     */
    long getSystemTime() {
        return Long.parseLong(mFields[14]);
    }

    /**
     * 사용자 모드에서 코드를 실행하는 시간 (clock ticks)
     *
     * @return user time
     */
    long getUserTime() {
        return Long.parseLong(mFields[13]);
    }

}
