/*
 * Builds one aapt command line while walking the AARs: fixed options for the app's own manifest,
 * resources and assets come first, then one -S folder per support AAR with resources, then the
 * packages that get their own R class. Each AAR is read once; its classes go through unjar and
 * every file through copy. The process ends with aapt's own exit status.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by exec-maven-plugin as "java build/Aapt.java BASEDIR TARGET".
 * Unpacks the classes of the AARs that maven-dependency-plugin copied to TARGET/aars (the
 * support library into target/classes, test-only AARs into target/test-classes), then has
 * Debian's aapt make R.java for the app and each library, and the resources apk with the assets
 * that Robolectric loads.
 */
public class Aapt {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString(),
                "-A", base.resolve("src/main/assets").toString(),
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("app.ap_").toString()));
        List<String> packages = new ArrayList<>();
        Pattern packagePattern = Pattern.compile("package=\"([^\"]+)\"");
        Files.createDirectories(target.resolve("generated-sources/r"));

        File[] aars = target.resolve("aars").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives no fixed order; sorting keeps the -S folders, the package list and which
        // unpacked class file wins the same on every run.
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName();
            // Only support and arch artifacts belong to the app: their classes go to classes and
            // their resources to aapt; every other AAR is unpacked for the tests only.
            boolean app = name.startsWith("com.android.support.") || name.startsWith("android.arch.");
            Path classes = target.resolve(app ? "classes" : "test-classes");
            // Entries keep their res/ prefix, so res/values/values.xml of x.aar lands at
            // target/aar-res/x.aar/res/values/values.xml, and the -S folder is that res directory.
            Path res = target.resolve("aar-res").resolve(name);
            boolean hasRes = false;
            boolean hasSymbols = false;
            String manifest = "";
            try (ZipFile zip = new ZipFile(aar)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String path = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    try (InputStream in = zip.getInputStream(entry)) {
                        // classes.jar and the jars under libs/ all unpack into the same folder; a
                        // later class file of the same name replaces an earlier one.
                        if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                            unjar(in, classes);
                        } else if (path.startsWith("res/")) {
                            hasRes = true;
                            copy(in, res.resolve(path));
                        } else if (path.equals("R.txt")) {
                            // An empty R.txt means no ids; getSize gives -1 when the size is
                            // unknown, which also counts as none.
                            hasSymbols = entry.getSize() > 0;
                        } else if (path.equals("AndroidManifest.xml")) {
                            manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                    }
                }
            }
            // Test-only AARs stop here: their res files are copied but never handed to aapt.
            if (!app) {
                continue;
            }
            if (hasRes) {
                command.add("-S");
                command.add(res.resolve("res").toString());
            }
            Matcher m = packagePattern.matcher(manifest);
            // Only the first package attribute is taken; with no manifest entry the text stays
            // empty and nothing matches.
            if (hasSymbols && m.find()) {
                packages.add(m.group(1));
            }
        }
        command.add("--extra-packages");
        // The names are joined with colons, e.g. two libraries give "a.b:c.d"; no library gives an
        // empty argument.
        command.add(String.join(":", packages));
        // inheritIO shows aapt's output in the build log, and exiting with its status makes the
        // build fail when aapt fails.
        System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static void unjar(InputStream jar, Path dest) throws Exception {
        ZipInputStream zip = new ZipInputStream(jar);
        // Each getNextEntry leaves the stream at that entry's data, so copy reads exactly one
        // file.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                copy(zip, dest.resolve(entry.getName()));
            }
        }
    }

    private static void copy(InputStream in, Path file) throws Exception {
        Files.createDirectories(file.getParent());
        // REPLACE_EXISTING lets reruns and repeated entries overwrite instead of failing because
        // the file exists.
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
