/*
 * Runs as a build step with two modes chosen by the first argument: unpack extracts each .aar into
 * a folder of the same name and rewrites classes.jar of refresh-* libraries from support-library
 * names to AndroidX names through an ASM remapper, while the other mode generates library R
 * classes. Both walk one directory of AARs. Unpack skips any folder already newer than its .aar
 * and stamps the folder afterwards, so a repeated build only extracts archives that changed. R
 * generation reads the app's linked R.txt into a map keyed by "type name", then for each unpacked
 * AAR keeps only the keys its own R.txt lists and writes them with the app's values.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The build's help with Android libraries (AARs), which Maven neither unpacks nor links.
 * <p>{@code unpack <copied aar dir> <dest dir>}: unpacks each .aar into a folder of its own name; the
 * classes of SmartRefreshLayout's AARs (refresh-*), which every served version builds on the old
 * support library, are moved onto AndroidX on the way (ASM must be on the class path).
 * <p>{@code r <app R.txt> <unpacked aar dir> <R source dir> <app source dir>}: writes an R class for each unpacked AAR's package, holding only the names in that AAR's R.txt,
 * with the values that aapt gave them when it linked the whole app (its --output-text-symbols).
 */
public class Aars {
    /**
     * Takes the first package="..." attribute found anywhere in the manifest text; its value is
     * used as the AAR's Java package.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        // Any first argument other than "unpack" selects R generation, which receives the
        // remaining four arguments in the order given in the class comment.
        if (args[0].equals("unpack")) unpack(Path.of(args[1]), Path.of(args[2]));
        else libraryR(java.util.Arrays.copyOfRange(args, 1, args.length));
    }

    private static void unpack(Path from, Path to) throws IOException {
        try (var aars = Files.list(from)) {
            // Only names ending in .aar are taken; other files in the copied folder are ignored.
            for (Path aar : (Iterable<Path>) aars.filter(p -> p.toString().endsWith(".aar"))::iterator) {
                // The folder name is the file name minus a trailing .aar, so refresh-layout.aar
                // becomes refresh-layout.
                Path dest = to.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
                // Skipped only when the folder exists and its time is strictly after the
                // archive's; the stamp set at the end of this loop is what makes that hold after a
                // completed run.
                if (Files.exists(dest) && Files.getLastModifiedTime(dest).compareTo(Files.getLastModifiedTime(aar)) > 0) continue;
                try (var zip = new java.util.zip.ZipFile(aar.toFile())) {
                    for (var entries = zip.entries(); entries.hasMoreElements(); ) {
                        var entry = entries.nextElement();
                        // Normalizing before the startsWith test means an entry such as ../x,
                        // which would land beside dest, is skipped rather than written.
                        Path out = dest.resolve(entry.getName()).normalize();
                        if (!out.startsWith(dest) || entry.isDirectory()) continue;
                        // Parent folders are made per file because an archive need not list
                        // directory entries before the files inside them.
                        Files.createDirectories(out.getParent());
                        try (var in = zip.getInputStream(entry)) {
                            // Existing files are overwritten, so re-unpacking a changed archive
                            // replaces the old contents of entries with the same name.
                            Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                // Makes sure the folder exists even for an archive with no file entries, so the
                // time stamp below has a target.
                Files.createDirectories(dest);
                // Jetify works on the bytes just extracted, so classes.jar is never remapped a
                // second time.
                if (dest.getFileName().toString().startsWith("refresh-")) jetify(dest.resolve("classes.jar"));
                // Stamping last marks the folder as current for the skip check at the top of the
                // loop.
                Files.setLastModifiedTime(dest, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis()));
            }
        }
    }

    /** Support library names and the AndroidX names that replace them, longest prefix first. */
    private static final String[][] SUPPORT_TO_ANDROIDX = {
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/app/", "androidx/fragment/app/"},
    };

    private static void jetify(Path jar) throws IOException {
        var remapper = new org.objectweb.asm.commons.Remapper() {
            @Override
            public String map(String name) {
                // The first matching prefix wins, which is why whole class names come before
                // package prefixes: android/support/v4/view/ViewPager$OnPageChangeListener matches
                // the ViewPager pair and becomes
                // androidx/viewpager/widget/ViewPager$OnPageChangeListener before the broader
                // v4/view/ pair is tried.
                for (String[] pair : SUPPORT_TO_ANDROIDX) {
                    if (name.startsWith(pair[0])) return pair[1] + name.substring(pair[0].length());
                }
                // Names outside the table, including every non-support class, pass through
                // unchanged.
                return name;
            }
        };
        // Output goes to a sibling jar that is moved over classes.jar only after it has been fully
        // written and closed.
        Path out = jar.resolveSibling("classes-androidx.jar");
        try (var in = new java.util.zip.ZipFile(jar.toFile());
             var zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(out))) {
            for (var entries = in.entries(); entries.hasMoreElements(); ) {
                var entry = entries.nextElement();
                // Every entry is read whole; entries that are not classes, such as resources, are
                // copied byte for byte.
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flag 0 keeps the reader's max stack, locals and frames instead of
                    // recomputing them; ClassRemapper renames the types inside frames as well.
                    var writer = new org.objectweb.asm.ClassWriter(0);
                    new org.objectweb.asm.ClassReader(bytes).accept(new org.objectweb.asm.commons.ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry holding only the name, so the original entry's time and
                // compression details are not carried over.
                zip.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        Files.move(out, jar, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static void libraryR(String[] args) throws IOException {
        // The app-wide symbol table maps "type name" to the line holding the value aapt assigned
        // when linking.
        Map<String, String> linked = read(Path.of(args[0]));
        Path sources = Path.of(args[3]);
        try (var aars = Files.list(Path.of(args[1]))) {
            // Sorted so that runs are repeatable. When two AARs declare the same package, the
            // first in name order writes R.java and the later one is skipped by the existing-file
            // check.
            for (Path aar : (Iterable<Path>) aars.sorted()::iterator) {
                Path symbols = aar.resolve("R.txt");
                Path manifest = aar.resolve("AndroidManifest.xml");
                // Folders lacking either file get no R class.
                if (!Files.isRegularFile(symbols) || !Files.isRegularFile(manifest)) continue;
                Matcher m = PACKAGE.matcher(Files.readString(manifest));
                if (!m.find()) continue;
                String pkg = m.group(1);
                // The output path follows the package, so com.example.lib under args[2] becomes
                // com/example/lib.
                Path dir = Path.of(args[2], pkg.split("\\."));
                // the app's own R (aapt's) and an R that the sources hold are not written again
                if (Files.exists(sources.resolve(pkg.replace('.', '/')).resolve("R.java"))
                        || Files.exists(dir.resolve("R.java"))) continue;
                Map<String, String> names = read(symbols);
                // An AAR whose R.txt has no four-field lines gets no class.
                if (names.isEmpty()) continue;
                write(pkg, dir, names, linked);
            }
        }
    }

    /** Maps "type name" to the whole R.txt line, in file order. */
    private static Map<String, String> read(Path file) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // The line is split into at most four fields. "int id title 0x7f0a0012" gives the key
            // "id title". A styleable line "int[] styleable Bar { 0x1, 0x2 }" keeps "{ 0x1, 0x2 }"
            // whole in the fourth field. Blank or shorter lines are dropped.
            String[] parts = line.trim().split(" ", 4);
            // A repeated key keeps its first position but takes the later line.
            if (parts.length == 4) out.put(parts[1] + " " + parts[2], line.trim());
        }
        return out;
    }

    private static void write(String pkg, Path dir, Map<String, String> names, Map<String, String> linked) throws IOException {
        // The TreeMap orders the nested classes by type name; within each, fields keep the order
        // of the library's R.txt.
        Map<String, List<String>> byType = new TreeMap<>();
        for (String key : names.keySet()) {
            String line = linked.get(key);
            // Names that the app's linked table lacks are left out of the generated class.
            if (line == null) continue;
            String[] parts = line.split(" ", 4);
            // Type and value come from the app's line, not the library's. Array values are
            // rebuilt: "{ 0x1, 0x2 }" stays "{ 0x1, 0x2 }", and an empty "{ }" becomes "{  }", a
            // valid empty initializer.
            String value = parts[0].equals("int[]") ? "{ " + parts[3].replaceAll("[{}]", "").trim() + " }" : parts[3];
            byType.computeIfAbsent(parts[1], t -> new ArrayList<>())
                    .add("    public static final " + parts[0] + " " + parts[2] + " = " + value + ";");
        }
        // The generated source has a package line, then one nested static class per type, such as
        // R.id or R.layout.
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        byType.forEach((type, fields) -> {
            java.append("  public static final class ").append(type).append(" {\n");
            fields.forEach(f -> java.append(f).append('\n'));
            java.append("  }\n");
        });
        java.append("}\n");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("R.java"), java);
    }
}
