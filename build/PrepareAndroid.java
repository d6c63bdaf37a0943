// Build step run by Maven (exec-maven-plugin, generate-sources) with the java source launcher:
// unpacks the libraries' AARs onto the class path, rewrites their res for Debian's aapt v1,
// compiles all resources into target/resources.ap_, writes the libraries' R classes (the app
// ships its own R.java) and the test config that Robolectric reads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Holds no state; main keeps the collected R names, res directories and macros in locals and hands
 * them to the static helpers, each of which does one file or text task.
 */
public class PrepareAndroid {
    /**
     * Used both to find aapt's R.java under aapt-gen and as the package Robolectric is told to
     * use.
     */
    static final String APP_PACKAGE = "com.ralroren.drawonanyscreen";
    // AARs that only the tests use: their classes go to test-classes
    static final List<String> TEST_AARS = List.of("monitor-", "espresso-idling-resource-");

    public static void main(String[] args) throws Exception {
        // args[0] is the build's target directory; its parent is taken as the project root that
        // holds src/main.
        Path target = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path project = target.getParent();
        Path resOut = target.resolve("aar-res");
        // Cleared first, so res from an AAR that is no longer in target/aars is not compiled
        // again.
        deleteTree(resOut);
        // Maps an AAR's name, and later "package|name", to the "type name" pairs of its R.txt;
        // insertion order follows the sorted AARs.
        Map<String, Set<String>> rNames = new LinkedHashMap<>();
        List<Path> resDirs = new ArrayList<>();
        // One macro table serves all libraries and is filled before any file is rewritten, so a
        // library can use a macro that another library defines; a later AAR's macro replaces an
        // earlier one of the same name.
        Map<String, String> macros = new HashMap<>();

        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorted, so the order is the same on every run, and with it which AAR's jar entries
            // and macros win on a clash.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            boolean testOnly = TEST_AARS.stream().anyMatch(name::startsWith);
            Path classesOut = target.resolve(testOnly ? "test-classes" : "classes");
            Path res = resOut.resolve(name);
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classesOut);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(e)));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        Set<String> names = new HashSet<>();
                        for (String line : read(zip.getInputStream(e)).split("\n")) {
                            String[] f = line.trim().split(" ");
                            // A line "int id action_bar 0x7f0a0000" gives "id action_bar", and
                            // "int[] styleable ActionBar { ... }" gives "styleable ActionBar";
                            // lines with fewer than three fields are skipped.
                            if (f.length >= 3) names.add(f[1] + " " + f[2]);
                        }
                        rNames.put(name, names);
                    } else if (n.startsWith("res/") && !tooNew(n)) {
                        // "res/" is cut off, so "res/layout/a.xml" lands in
                        // aar-res/<name>/layout/a.xml.
                        Path out = res.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // Done after the loop because the manifest and R.txt may come in either order in the
            // zip; an AAR that lacks either one is dropped from rNames.
            if (pkg != null && rNames.containsKey(name)) rNames.put(pkg + "|" + name, rNames.remove(name));
            else rNames.remove(name);
            if (Files.isDirectory(res)) {
                resDirs.add(res);
                collectMacros(res, macros);
            }
        }

        // rewrite the libraries' res for aapt v1 and declare every id they use
        Set<String> ids = new TreeSet<>();
        for (Path res : resDirs) {
            for (Path f : xmlFiles(res)) {
                String s = read(Files.newInputStream(f));
                // The values-only rewrites apply where the parent directory starts with "values",
                // such as values-v21; macro expansion applies to every file.
                String t = rewrite(s, macros, f.getParent().getFileName().toString().startsWith("values"));
                // Both @id/x and @+id/x are counted, so an id that is only referenced is declared
                // too.
                Matcher m = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)").matcher(t);
                while (m.find()) ids.add(m.group(1));
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
        Path idsRes = resOut.resolve("_ids");
        Files.createDirectories(idsRes.resolve("values"));
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) idsXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idsRes.resolve("values/ids.xml"), idsXml.append("</resources>\n").toString());

        // one aapt call: the app's res first, so it wins
        Path gen = target.resolve("aapt-gen");
        // Emptied so that the R.java read below is the one this run wrote.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m makes package directories under -J, and --auto-add-overlay lets the later -S
        // directories add resources that the first one lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString()));
        Path appRes = project.resolve("src/main/res");
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-S", idsRes.toString()));
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // Each distinct package appears once, joined by colons, e.g.
        // "androidx.core:androidx.appcompat" for AARs with those two packages.
        String extra = rNames.keySet().stream().map(k -> k.split("\\|")[0]).distinct().collect(Collectors.joining(":"));
        cmd.addAll(List.of("-I", frameworkRes, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", extra));
        // inheritIO sends aapt's messages into the build log; a non-zero exit stops the build
        // here.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // each library's R holds the names of its R.txt, with the ids aapt gave them
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/') + "/R.java");
        // Only the app's R.java is read; its values are the ids written into resources.ap_ by the
        // same aapt run.
        Map<String, String> fields = parseR(read(Files.newInputStream(appR)));
        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        Map<String, Set<String>> byPackage = new TreeMap<>();
        // AARs that share a package merge their names into one R class.
        for (Map.Entry<String, Set<String>> e : rNames.entrySet())
            byPackage.computeIfAbsent(e.getKey().split("\\|")[0], k -> new HashSet<>()).addAll(e.getValue());
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> classes = new TreeMap<>();
            for (String typeName : new TreeSet<>(e.getValue())) {
                String decl = fields.get(typeName);
                // A name from R.txt that aapt's R.java lacks, for example one defined only in
                // skipped v31+ res, is left out rather than given a value.
                if (decl == null) continue;
                // Groups by the type before the space, so "id action_bar" becomes a line in class
                // id.
                classes.computeIfAbsent(typeName.split(" ")[0], k -> new StringBuilder()).append("    ").append(decl).append('\n');
            }
            StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> c : classes.entrySet())
                java.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
            Path out = rOut.resolve(e.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.append("}\n").toString());
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The app's manifest and the resources.ap_ built above are given as file: URIs.
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml").toUri() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toUri() + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    // qualifiers -v31 and above are beyond the framework res that aapt links against
    static boolean tooNew(String entry) {
        Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)(-[^/]*)?/").matcher(entry);
        // E.g. "res/values-v31/values-v31.xml" is skipped, while "res/drawable-night-v23/x.xml"
        // and "res/layout/x.xml" are kept.
        return m.find() && Integer.parseInt(m.group(1)) >= 31;
    }

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : xmlFiles(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(read(Files.newInputStream(f)));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    static String rewrite(String s, Map<String, String> macros, boolean values) {
        if (values) {
            // The definitions are cut out once their bodies are in the shared table.
            s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // A dimen whose text ends in %, e.g. <dimen name="w">50%</dimen>, becomes a fraction
            // item.
            s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            s = s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            Matcher m = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                // Only inside declare-styleable blocks, a format is dropped from any android:
                // attr, whether it is written before or after the name, so each attr keeps just
                // its name.
                String block = m.group().replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                m.appendReplacement(sb, Matcher.quoteReplacement(block));
            }
            s = m.appendTail(sb).toString();
        }
        // Up to five passes, so a macro whose body names another macro is expanded too; a name
        // with no entry stays as written, and then only the limit of five ends the loop.
        for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            s = m.appendTail(sb).toString();
        }
        return s;
    }

    // "type name" -> the field's whole declaration, from aapt's R.java
    static Map<String, String> parseR(String r) {
        Map<String, String> fields = new HashMap<>();
        // Relies on aapt's layout, where each nested class closes with "}" indented four spaces on
        // its own line; the lazy body stops at the first such line.
        Matcher c = Pattern.compile("public static final class (\\w+) \\{(.*?)\n    \\}", Pattern.DOTALL).matcher(r);
        while (c.find()) {
            // DOTALL lets an int[] initializer span several lines; the declaration is then folded
            // onto one line and keyed as in R.txt, e.g. "id action_bar".
            Matcher f = Pattern.compile("public static final int(\\[\\])? (\\w+)\\s*=\\s*([^;]*);", Pattern.DOTALL).matcher(c.group(2));
            while (f.find()) fields.put(c.group(1) + " " + f.group(2), f.group().replaceAll("\\s+", " "));
        }
        return fields;
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            String n = e.getName();
            // The jars' manifests and signature files are not copied, so none of them lands in the
            // shared class directory.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            Path f = out.resolve(n);
            Files.createDirectories(f.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry; a
            // same-named file from an earlier jar is replaced.
            Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each path after its children, e.g. a/b/c.xml before a/b before a,
            // so each directory is empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
