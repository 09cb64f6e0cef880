/*
 * Turns the AAR archives under target/aars/main and target/aars/test into extracted classes and,
 * for main ones, compiled resource zips. It then links those zips with the app's own resources
 * into one resources apk plus R sources, compiles the R sources into target/classes, and writes a
 * properties file naming the manifest, apk and assets. Per-AAR work is cached between runs: a
 * .done marker skips re-extraction and an existing zip skips recompiling. The app's resources, R
 * sources and apk are rebuilt every run, in this order, since linking needs every zip and javac
 * needs the generated sources.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Build helper run by Maven in generate-sources: puts the classes of every AAR that the pom copied
 * on the class paths (target/classes, test AARs into target/test-classes), makes the resources apk
 * and the R classes with Debian's aapt2 from the AARs' and the app's resources, and writes the
 * config Robolectric reads to find them.
 */
public class AarPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.ixdeno.android";
    /**
     * Matches a folder name ending in an API qualifier: "values-v31" gives group 31, so
     * copyFilteredRes skips it, while "values-v21" and "values" are kept.
     */
    static final Pattern QUALIFIED_ABOVE_29 = Pattern.compile(".*-v(\\d+)$");
    /**
     * Captures the manifest's package attribute, so aapt2 --extra-packages also generates an R
     * class for each library.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // args[0] is the project root, and every other path is resolved from it.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path work = target.resolve("aars/x");
        Path aapt = target.resolve("aapt");
        Files.createDirectories(aapt);
        List<String> resZips = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (String kind : List.of("main", "test")) {
            Path classesDir = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classesDir);
            List<Path> aars;
            try (Stream<Path> s = Files.list(target.resolve("aars/" + kind))) {
                // Sorting fixes the order, so when two AARs hold the same class, the later name
                // wins, and the -R order on the link line stays stable.
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = work.resolve(name);
                // The marker is written only after all jars are extracted, so an interrupted run
                // redoes that archive.
                if (!Files.exists(dir.resolve(".done"))) {
                    unzip(aar, dir);
                    List<Path> jars = new ArrayList<>();
                    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                    if (Files.isDirectory(dir.resolve("libs"))) {
                        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                            s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                        }
                    }
                    for (Path jar : jars) extractClasses(jar, classesDir);
                    Files.writeString(dir.resolve(".done"), "");
                }
                Path res = dir.resolve("res");
                // Only main AARs supply resources; hasFiles skips a res tree that holds nothing
                // but empty folders.
                if (kind.equals("main") && Files.isDirectory(res) && hasFiles(res)) {
                    Path zip = aapt.resolve(name + ".zip");
                    if (!Files.exists(zip)) {
                        Path filtered = work.resolve(name + "-res");
                        copyFilteredRes(res, filtered);
                        run("aapt2", "compile", "--dir", filtered.toString(), "-o", zip.toString());
                    }
                    resZips.add(zip.toString());
                    // Throws if an AAR has resources but no AndroidManifest.xml.
                    Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes) && hasFiles(appRes)) {
            Path zip = aapt.resolve("app.zip");
            // Deleted first so the app's resources are always recompiled rather than reused.
            Files.deleteIfExists(zip);
            run("aapt2", "compile", "--dir", appRes.toString(), "-o", zip.toString());
            resZips.add(zip.toString());
        }
        // The app's own package is taken out, so only library packages go to --extra-packages.
        packages.remove(APP_PACKAGE);
        Path rSrc = target.resolve("generated-sources/r");
        // Cleared so R sources left from AARs that are gone are not compiled again.
        deleteTree(rSrc);
        Files.createDirectories(rSrc);
        Path apk = aapt.resolve("resources.ap_");
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", FRAMEWORK,
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-o", apk.toString(), "--java", rSrc.toString(), "--auto-add-overlay",
                "--no-version-vectors", "--min-sdk-version", "24", "--target-sdk-version", "35",
                "--extra-packages", String.join(":", packages)));
        // aapt2 applies -R files in order, so app.zip, added last, overrides library values with
        // the same name.
        for (String zip : resZips) {
            link.add("-R");
            link.add(zip);
        }
        run(link.toArray(new String[0]));
        // The app's own R stands in the sources with pinned ids; no generated copy beside it.
        Files.deleteIfExists(rSrc.resolve(APP_PACKAGE.replace('.', '/') + "/R.java"));
        // The R classes go into the main classes folder, so both app and test code see them.
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", target.resolve("classes").toString()));
        try (Stream<Path> s = Files.walk(rSrc)) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString()));
        }
        // The null streams let the compiler use the standard streams; a non-zero result means it
        // reported errors.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac of the R classes failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // The walk includes dir itself, which is not a regular file, so a tree with only empty
            // folders gives false.
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        // Clearing first stops files from an earlier extraction from surviving. Entries whose
        // normalized path leaves dir, such as "../x", are skipped, and directory entries need
        // nothing, since the parent folders are created per file.
        deleteTree(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void extractClasses(Path jar, Path classesDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // The jar manifest, module descriptors and signature files describe a single jar,
                // so they are not merged into the shared classes folder.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                        || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                Path out = classesDir.resolve(n).normalize();
                if (!out.startsWith(classesDir)) continue;
                Files.createDirectories(out.getParent());
                // Service files from several jars are concatenated with a newline, so every
                // provider stays listed; any other duplicate path is overwritten by the later jar.
                if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                    Files.write(out, ("\n" + new String(in.readAllBytes())).getBytes(), StandardOpenOption.APPEND);
                } else {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Debian's framework-res is API 29: folders qualified above v29 and android:lStar go. */
    static void copyFilteredRes(Path res, Path out) throws IOException {
        deleteTree(out);
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path d : dirs.collect(Collectors.toList())) {
                Matcher m = QUALIFIED_ABOVE_29.matcher(d.getFileName().toString());
                // A name like "drawable-night-v30" is skipped, while an unqualified folder fails
                // the match and is kept.
                if (m.matches() && Integer.parseInt(m.group(1)) > 29) continue;
                try (Stream<Path> files = Files.list(d)) {
                    for (Path f : files.collect(Collectors.toList())) {
                        Path o = out.resolve(d.getFileName().toString()).resolve(f.getFileName().toString());
                        Files.createDirectories(o.getParent());
                        if (f.toString().endsWith(".xml")) {
                            // Strips self-closing android:lStar attribute declarations from every
                            // XML file.
                            Files.writeString(o, Files.readString(f).replaceAll("<attr name=\"android:lStar\"\\s*/>", ""));
                        } else {
                            // No replace option is needed, since out was cleared at the start.
                            Files.copy(f, o);
                        }
                    }
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parent, so each folder is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        // inheritIO sends the tool's output to the build log; a non-zero exit stops the build,
        // with the whole command in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
