package dev.dradavio.sleepwakeupnotifier;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the README's start command (the launcher, on this test's class path) with a command script
 * on standard input, and returns the lines it printed. Arguments starting with -D go to the JVM,
 * the others to the launcher after its run folder.
 */
public final class Launch {
    private Launch() {
    }

    public static List<String> run(Path runDir, String script, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        List<String> launcherArgs = new ArrayList<>(List.of("standin.launch.Launcher", "--run", runDir.toString()));
        for (String arg : args) {
            (arg.startsWith("-D") ? command : launcherArgs).add(arg);
        }
        command.addAll(launcherArgs);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (Writer stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            stdin.write(script);
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return output.lines().toList();
    }

    /**
     * Writes the mod's config file into the run folder before a run.
     */
    public static void config(Path runDir, String json) throws Exception {
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/sleep_wake_up_notifier.json"), json);
    }

    /**
     * What one player's screen showed, in order, without the "[NAME] " prefix.
     */
    public static List<String> seen(List<String> lines, String player) {
        String prefix = "[" + player + "] ";
        return lines.stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }
}
