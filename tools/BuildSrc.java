import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/** Mirrors the sources that are in the build: <basedir>/src/main/java, <basedir>/stubs/java, <basedir>/src/test/java and <basedir>/stubs/test-java less the paths that
 *  out-of-build.txt lists (one path a line, relative to the basedir), into <out>; files no longer wanted are removed.
 *  usage: java BuildSrc.java <basedir> <out-of-build.txt> <out> */
public class BuildSrc {
  public static void main(String[] a) throws Exception {
    Path base = Path.of(a[0]), out = Path.of(a[2]);
    Set<String> left = Files.readAllLines(Path.of(a[1])).stream().map(String::strip).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    Set<Path> wanted = new HashSet<>();
    for (String root : List.of("src/main/java", "stubs/java", "src/test/java", "stubs/test-java")) {
      if (!Files.isDirectory(base.resolve(root))) continue;
      try (Stream<Path> s = Files.walk(base.resolve(root))) {
      for (Path p : s.filter(Files::isRegularFile).toList()) {
        String rel = base.relativize(p).toString();
        if (left.contains(rel)) continue;
        Path t = out.resolve(rel);
        wanted.add(t);
        if (Files.exists(t) && Files.getLastModifiedTime(t).equals(Files.getLastModifiedTime(p)) && Files.size(t) == Files.size(p)) continue;
        Files.createDirectories(t.getParent());
        Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
      }
      }
    }
    if (Files.isDirectory(out)) try (Stream<Path> s = Files.walk(out)) {
      for (Path p : s.filter(Files::isRegularFile).toList()) if (!wanted.contains(p)) Files.delete(p);
    }
    System.out.println("BuildSrc: " + wanted.size() + " source files in the build, " + left.size() + " paths listed out");
  }
}
