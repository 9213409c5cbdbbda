package com.cynovio.android.process;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class ProcessList {

    /**
     * 해당 PID에 대한 스레드의 CPU 시간(user, system)과
     * 프로세스 시작 타임 정보를 반환한다.
     * <p>
     * 정보 조회에 실패한 경우 {@code null}을 반환한다.
     *
     * @return 프로세스 CPU 시간과 시작 타임 정보
     */
    public static List collectProcesses(Context context) {
        // Returns null when no process was listed; a process whose stat can't be read stays in the
        // list with zero times.
        List procList = readProcesses(context);

        if (procList == null || procList.isEmpty()) {
            return null;
        }

        final Iterator iterator = procList.iterator();

        while (iterator.hasNext()) {
            ProcessInfo info = (ProcessInfo)iterator.next();
            // A failure for one pid only skips that entry's times; the loop goes on.
            try {
                ProcStat procStat = ProcStat.forPid(info.getPid());

                info.userTime = ticksToMillis(procStat.getUserTime());
                info.systemTime = ticksToMillis(procStat.getSystemTime());
                info.startTime = ticksToMillis(procStat.getStartTime());
            } catch (Exception ignored){
                ignored.printStackTrace();
            }
        }

        return procList;
    }

    private static List readProcesses(Context context) {
        List procList = readProcDirectory();
        return procList;
    }

    /**
     * Multiplies before dividing to keep sub-second precision: 250 ticks at 100 per second gives
     * 250 * 1000 / 100 = 2500 ms, remainder truncated.
     */
    private static long ticksToMillis(long ticks) {
        return ticks * 1000L / ClockTicks.getClockTicksPerSecond();
    }

    /**
     * The times are set only by collectProcesses and stay 0 until then.
     */
    public static class ProcessInfo {

        private final int pid;

        private long startTime;
        private long userTime;
        private long systemTime;

        private String cmdLine;

        ProcessInfo(int pid) {
            this.pid = pid;
        }

        /**
         * 프로세스의 이름을 반환한다.
         *
         * @return 프로세스 이름
         */
        public String getCmdLine() {
            return cmdLine;
        }

        /**
         * 프로세스 아이디를 반환한다.
         *
         * @return 프로세스 아이디
         */
        public int getPid() {
            return pid;
        }

        /**
         * 프로세스 실행 시작 타임을 반환한다. (ms)
         *
         * @return 프로세스 실행 시작 타임 (ms)
         */
        public long getStartTime() {
            return startTime;
        }

        /**
         * 프로세스가 커널 영역에서 실행되었던 시간을 ms 단위로 반환한다.
         *
         * @return System Time (ms)
         */
        public long getSystemTime() {
            return systemTime;
        }

        /**
         * 프로세스가 사용자 영역에서 실행되었던 시간을 ms 단위로 반환한다.
         *
         * @return User Time (ms)
         */
        public long getUserTime() {
            return userTime;
        }

    }

    private static List readProcDirectory() {
        File[] list = new File("/proc").listFiles();
        List procList = new ArrayList();

        for (File file : list) {
            // Only directories whose name parses as an int and whose cmdline can be read are
            // listed; all others are skipped silently.
            if (!file.isDirectory()) {
                continue;
            }

            try {
                int pid = Integer.parseInt(file.getName()); // 파일이름이 PID 인지 검사
                ProcCmdLine procCmdLine = ProcCmdLine.forPid(pid);

                // The entry is created only after the cmdline read succeeded.
                ProcessInfo procInfo = new ProcessInfo(pid);
                procInfo.cmdLine = procCmdLine.readCommandLine();

                procList.add(procInfo);
            } catch (Exception ignored) {
            }
        }

        return procList;
    }

}
