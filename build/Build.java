// Build step run by Maven (exec-maven-plugin) before javac: what the Android Gradle plugin would do, done by hand.
// 1. Unpacks each AAR (classes.jar and libs/*.jar into target/classes, or target/test-classes for test-only AARs,
//    res/ and assets/ into target/build), after jetifying the two AARs that still use android.support.* names.
// 2. Rewrites library res/ syntax that Debian's aapt (v1) rejects.
// 3. Runs aapt: the app R, an R for each library whose classes use one, and the .ap_ that Robolectric reads.
// 4. Writes com/android/tools/test_config.properties for Robolectric.
// Arguments: <AAR class path> <tools class path> <project base dir> <build dir> [a folder for R alone, to check sources]
import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Build {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final List<String> JETIFY = List.of("material-dialogs", "slidinguppanel");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[2]).toAbsolutePath();
        Path target = Paths.get(args[3]).toAbsolutePath(), work = target.resolve("build");
        List<Path> aars = new ArrayList<>();
        for (String p : args[0].split(File.pathSeparator)) if (p.endsWith(".aar")) aars.add(Paths.get(p));
        Path stamp = work.resolve("aars.stamp");
        String stampText = String.join("\n", args[0].split(File.pathSeparator));
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        Path assets = work.resolve("assets");
        // The stamp must match the current class path, and a class known to come from an AAR must
        // still be unpacked; otherwise the whole work folder, including the jetified copies and
        // the stamp, is deleted and everything is extracted again.
        boolean fresh = Files.exists(stamp) && Files.readString(stamp).equals(stampText)
                && Files.exists(target.resolve("classes/androidx/core/app/NotificationCompat.class"));
        if (!fresh) deleteTree(work);
        Files.createDirectories(assets);
        int index = 0;
        for (Path source : aars) {
            Path aar = source;
            // The index prefix keeps folders distinct when two AARs share a file name, and keeps
            // them in class-path order: for example, the first AAR core-1.3.0.aar becomes
            // 000-core-1.3.0.
            String name = String.format("%03d-%s", index++, aar.getFileName().toString().replace(".aar", ""));
            // The match is on a whole path segment, such as /slidinguppanel/ in a repository
            // layout; the jetified copy replaces the source AAR for everything that follows.
            if (JETIFY.stream().anyMatch(j -> source.toString().contains("/" + j + "/"))) aar = jetify(aar, work.resolve("jetified/" + name + ".aar"), args[1], fresh);
            // AARs under an androidx/test path go to the test output, so their classes are on the
            // test class path only.
            Path out = aar.toString().contains("/androidx/test/") ? target.resolve("test-classes") : target.resolve("classes");
            Path res = work.resolve("res/" + name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                String pkg = null;
                if (manifest != null) {
                    // The package attribute is taken from the manifest text with a regex; with no
                    // manifest or no match, pkg stays null and the library's R use is never
                    // checked.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
                boolean usesR = false;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // Jars are scanned even on a fresh run, because the package list that
                        // decides which R stubs to write is not stored and is rebuilt on every
                        // run.
                        usesR |= unpackJar(zip.getInputStream(e), out, pkg, fresh);
                    } else if (n.startsWith("res/") && !fresh) {
                        copy(zip.getInputStream(e), res.resolve(n.substring(4)));
                    } else if (n.startsWith("assets/") && !fresh) {
                        copy(zip.getInputStream(e), assets.resolve(n.substring(7)));
                    }
                }
                // On a fresh run the folder survives from the earlier run, so it is listed again
                // but not rewritten a second time.
                if (Files.isDirectory(res)) {
                    if (!fresh) fixResources(res);
                    resDirs.add(res);
                }
                // Two AARs with the same package get one R stub, and a package whose classes never
                // name its R gets none.
                if (pkg != null && usesR && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        Path appAssets = base.resolve("src/main/assets");
        if (Files.isDirectory(appAssets)) {
            try (var files = Files.walk(appAssets)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    // App assets are copied after every library's, and the copy replaces existing
                    // files, so an app asset wins over a library asset at the same path.
                    if (Files.isRegularFile(f)) copy(Files.newInputStream(f), assets.resolve(appAssets.relativize(f).toString()));
                }
            }
        }
        // The stamp is written only after every AAR has been unpacked, so a run that throws
        // earlier leaves no stamp and the next run starts over.
        Files.writeString(stamp, stampText);

        Path gen = args.length > 4 ? Paths.get(args[4]) : target.resolve("generated-sources/r");
        // Clearing the folder drops R files of packages that have left the class path.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = work.resolve("resources.ap_");
        // -m writes R.java into package folders under -J; -I links against the framework resources
        // so android: references resolve.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--max-res-version", "29", "-J", gen.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-A", assets.toString(), "-F", apk.toString(), "-S", base.resolve("src/main/res").toString()));
        // Each library res folder is passed as a further -S, after the app's own, in class-path
        // order.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // In a check-only run this removes the four items from -A up to the first -S (the assets
        // flag, its folder, -F and the .ap_ path), so aapt only writes R.
        if (args.length > 4) cmd.subList(cmd.indexOf("-A"), cmd.indexOf("-S")).clear();
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero aapt exit stops the build before any R stub or test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Each library's R is an empty subclass of the app's R, whose nested classes lose their final: the JVM
        // resolves a static field through the superclass, so one full R serves every package.
        Path appR = gen.resolve("fr/rendatec/strasbourg/R.java");
        // The final removal must happen before the regex below, which only matches the non-final
        // form.
        String r = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        Matcher types = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        StringBuilder nested = new StringBuilder();
        // For a nested class id, this emits a line declaring id as an empty subclass of the app
        // R's id class.
        while (types.find()) nested.append("    public static class ").append(types.group(1)).append(" extends fr.rendatec.strasbourg.R.")
                .append(types.group(1)).append(" {}\n");
        for (String pkg : packages) {
            // The app's own R is the full one aapt wrote; a stub here would overwrite it.
            if (pkg.equals("fr.rendatec.strasbourg")) continue;
            Path f = gen.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, "package " + pkg + ";\n\npublic final class R {\n" + nested + "}\n");
        }

        // A check-only run needs no test config, and it built no .ap_ to point to.
        if (args.length > 4) return;
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=fr.rendatec.strasbourg\n");
    }

    /** Unpacks the classes of a jar; answers whether they use the R class of the library's package. */
    static boolean unpackJar(InputStream in, Path out, String pkg, boolean fresh) throws IOException {
        // For package androidx.core the needle is androidx/core/R$, the internal-name prefix of
        // nested R classes such as R$string, which appears in any class file that refers to one.
        byte[] needle = pkg == null ? null : (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
        boolean usesR = false;
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            // Reads only up to the end of the current entry.
            byte[] bytes = jar.readAllBytes();
            // After the first hit the search is skipped, but extraction goes on.
            if (needle != null && !usesR && indexOf(bytes, needle) >= 0) usesR = true;
            if (!fresh) {
                Path f = out.resolve(e.getName());
                Files.createDirectories(f.getParent());
                Files.write(f, bytes);
            }
        }
        return usesR;
    }

    /** Rewrites what aapt v1 cannot read in a library's res/. */
    static void fixResources(Path res) throws IOException {
        // Macros are gathered from every file first, since a file may use a macro defined in
        // another.
        Map<String, String> macros = new HashMap<>();
        List<Path> xmls = new ArrayList<>();
        try (var files = Files.walk(res)) { files.filter(f -> f.toString().endsWith(".xml")).forEach(xmls::add); }
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : xmls) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : xmls) {
            String s = Files.readString(f), t = s;
            t = macro.matcher(t).replaceAll("");
            // Turns a bare id element, such as an id named foo, into an item of type id with the
            // same name.
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            Matcher a = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(t);
            StringBuilder attrs = new StringBuilder();
            while (a.find()) a.appendReplacement(attrs, Matcher.quoteReplacement(a.group().replaceAll(" format=\"[^\"]*\"", "")));
            a.appendTail(attrs);
            t = attrs.toString();
            // A percent dimen becomes a float item with 0. put before the digits, so 50% becomes
            // 0.50.
            t = t.replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+)%</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"float\">0.$2</item>");
            // Every id reference is rewritten to the declaring form, so an id used before or
            // without a declaration still gets created.
            t = t.replace("\"@id/", "\"@+id/");
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            t = sb.toString();
            // Only changed files are rewritten.
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    /** Moves an AAR's android.support.* references to androidx with the served Jetifier, loaded from the tools class path. */
    static Path jetify(Path aar, Path out, String toolsPath, boolean fresh) throws Exception {
        // Only a fresh run reuses an earlier output; a full run deleted it with the work folder.
        if (fresh && Files.exists(out)) return out;
        Files.createDirectories(out.getParent());
        List<URL> urls = new ArrayList<>();
        for (String p : toolsPath.split(File.pathSeparator)) urls.add(Paths.get(p).toUri().toURL());
        // The Jetifier classes come from the tools path, with the build's own loader as parent,
        // and are reached by reflection.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), Build.class.getClassLoader());
        Class<?> parser = loader.loadClass("com.android.tools.build.jetifier.core.config.ConfigParser");
        // ConfigParser is a Kotlin object, so its single instance sits in the static INSTANCE
        // field.
        Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
        Class<?> processorClass = loader.loadClass("com.android.tools.build.jetifier.processor.Processor");
        Object companion = processorClass.getField("Companion").get(null);
        Class<?> configClass = loader.loadClass("com.android.tools.build.jetifier.core.config.Config");
        Method create = companion.getClass().getMethod("createProcessor", configClass, boolean.class, boolean.class, boolean.class, String.class, String.class);
        // The three booleans and two strings follow the signature looked up above: false, false,
        // true, null, null.
        Object processor = create.invoke(companion, config, false, false, true, null, null);
        Class<?> mapping = loader.loadClass("com.android.tools.build.jetifier.processor.FileMapping");
        // One mapping from the source AAR to the output path.
        Object files = Set.of(mapping.getConstructor(File.class, File.class).newInstance(aar.toFile(), out.toFile()));
        processorClass.getMethod("transform", Set.class, boolean.class).invoke(processor, files, false);
        return out;
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        // The input stream is closed even when the copy fails, and an existing file is replaced.
        try (in) { Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING); }
    }

    /**
     * Plain byte-by-byte search; returns -1 when the needle is absent or longer than the haystack.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var files = Files.walk(dir)) {
            // Reverse order puts every child path before its parent, so each folder is already
            // empty when deleted; a missing folder is a no-op.
            for (Path f : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
