/*
 * Tests a command-line Cleaner that filters a whitespace-separated user/item/time action log pass
 * after pass, writing each pass to a numbered file. One test writes the input as suffix 0, runs
 * main, then reads files 1 to 3; the other captures standard output to check the usage message.
 */
package preprocessing.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CleanerTest {

    @TempDir
    Path dir;

    // With minUser 2 and minItem 1, item 13 (1 action) goes in pass 1, which leaves user 3 with
    // exactly 2 actions, so pass 2 drops them; pass 3 deletes nothing and ends the run.
    @Test
    void cleansPassAfterPassUntilNothingIsDeleted() throws IOException {
        // Files are named by appending the pass number and ".txt" to this prefix.
        String radix = dir.resolve("actionlog").toString();
        Files.write(Path.of(radix + "0.txt"), List.of("user item time",
                "1 10 1", "1 11 2", "1 12 3", "2 10 4", "2 11 5", "2 12 6", "3 10 7", "3 11 8", "3 13 9"));

        Cleaner.main(new String[] {radix, "2", "1"});

        List<String> kept = List.of("1 10 1", "1 11 2", "1 12 3", "2 10 4", "2 11 5", "2 12 6");
        for (int pass = 1; pass <= 3; pass++) {
            List<String> lines = Files.readAllLines(Path.of(radix + pass + ".txt"));
            // The header is rewritten tab-separated, unlike the input's.
            assertEquals("User\tItem\tTimeStamp", lines.get(0));
            assertEquals(kept, lines.subList(1, 7));
            // Only pass 1 still holds user 3's two remaining rows.
            assertEquals(pass == 1 ? List.of("3 10 7", "3 11 8") : List.of(), lines.subList(7, lines.size()));
        }
        // The pass that deletes nothing is the last file written.
        assertFalse(Files.exists(Path.of(radix + "4.txt")));
    }

    @Test
    void printsUsageAndWritesNothingWithFewerThanThreeArguments() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Cleaner.main(new String[] {dir.resolve("actionlog").toString(), "2"});
        } finally {
            // Restores standard output even if main throws.
            System.setOut(stdout);
        }
        assertEquals(List.of("Cleaner", "<targetRadixFile> <minUser> <minItem>"), out.toString().lines().toList());
        // An empty directory shows main wrote no file at all.
        try (var files = Files.list(dir)) {
            assertEquals(0, files.count());
        }
    }
}
