package com.galsalix.beautyof3kingdoms.tw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The log file lies outside the temporary folder, so the test makes and later removes the
     * folders on its way.
     */
    private final File log = new File(FJLog.LOG_FILE);
    // the folders on the way to the log file that this test made, outermost first
    private final List<File> made = new ArrayList<File>();

    private void makeSdcard() {
        // Walks up to the first folder that exists, inserting at the front so mkdir runs outermost
        // first.
        for (File f = log.getParentFile(); !f.exists(); f = f.getParentFile())
            made.add(0, f);
        for (File f : made)
            assertTrue(f.mkdir());
    }

    @After
    public void removeLogFile() {
        log.delete();
        // Innermost first, since a folder deletes only when empty; folders that existed before the
        // test are never touched.
        for (int i = made.size() - 1; i >= 0; i--)
            made.get(i).delete();
    }

    private String[] sortedList(File dir) {
        String[] names = FileUtil.listFiles(dir.getPath());
        Arrays.sort(names);
        return names;
    }

    @Test
    public void filesAreListedAndDeletedByNameButFoldersAreKept() throws Exception {
        File dir = tmp.getRoot();
        for (String name : new String[] { "a.zip", "b.zip", "c.txt" })
            assertTrue(new File(dir, name).createNewFile());
        assertTrue(new File(dir, "d.zip").mkdir());
        assertArrayEquals(new String[] { "a.zip", "b.zip", "c.txt", "d.zip" }, sortedList(dir));

        // The folder d.zip matches the pattern but is kept: only files are deleted.
        FileUtil.deleteFilesByRegex(dir.getPath(), ".*\\.zip");
        assertArrayEquals(new String[] { "c.txt", "d.zip" }, sortedList(dir));

        assertTrue(FileUtil.deleteFile(dir + "/c.txt"));
        assertArrayEquals(new String[] { "d.zip" }, sortedList(dir));
    }

    @Test
    public void regexSeesTheBareNameAndMissingPathsFailQuietly() throws Exception {
        File dir = tmp.getRoot();
        File file = new File(dir, "a.zip");
        assertTrue(file.createNewFile());
        // The pattern is matched against the bare name, so one that includes a path matches
        // nothing.
        FileUtil.deleteFilesByRegex(dir.getPath() + "/", ".*/a\\.zip");
        assertTrue(file.exists());

        File missing = new File(dir, "missing");
        assertNull(FileUtil.listFiles(missing.getPath()));
        // A plain file gives null, like a missing path.
        assertNull(FileUtil.listFiles(file.getPath()));
        FileUtil.deleteFilesByRegex(missing.getPath(), ".*");
        assertFalse(FileUtil.deleteFile(missing.getPath()));
        assertTrue(file.exists());
    }

    /** The saving thread once it has copied the log and sleeps before its next pass. */
    private static Thread sleepingSaver() throws InterruptedException {
        // Up to 200 passes of 50 ms; a thread with a FileUtil frame in TIMED_WAITING is asleep
        // between passes.
        for (int i = 0; i < 200; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : e.getValue()) {
                    if (frame.getClassName().startsWith(FileUtil.class.getName())
                            && e.getKey().getState() == Thread.State.TIMED_WAITING)
                        return e.getKey();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the log was not copied");
    }

    @Test
    public void logcatIsSavedToTheLogFileUntilStopped() throws Exception {
        makeSdcard();
        FileUtil.saveLogcatToFile();
        Thread saver = sleepingSaver();
        // opened before the saver closes it, since the app start of other test JVMs on this machine
        // deletes the file
        FileInputStream in = new FileInputStream(log);
        FileUtil.stopSaveLogcatToFile();
        // The saver must end within 5 s of being stopped.
        saver.join(5000);
        assertFalse(saver.isAlive());
        // stubs/bin/logcat prints its arguments
        assertEquals("I/logcat: -d -v time\n", new String(in.readAllBytes(), "UTF-8"));
        in.close();
    }

    @Test
    public void appStartDeletesTheLogFileOfAnEarlierRun() throws Exception {
        makeSdcard();
        assertTrue(log.createNewFile());
        // Runs the app start again, which must remove the earlier log.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(log.exists());
    }
}
