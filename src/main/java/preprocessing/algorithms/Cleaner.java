/*
 * Prunes a whitespace-separated user-item action log so that every remaining user and item has
 * more actions than given minimums. Each pass counts actions per user and per item in the current
 * file. It then copies only the rows that pass both counts into the next numbered file. Passes
 * repeat because dropping rows lowers other counts. Files are named by appending a pass index and
 * ".txt" to a base path, starting from index 0, and each file has a one-line header that is
 * skipped on read.
 */
package preprocessing.algorithms;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class Cleaner {

    /**
     * Counts rows per item id, taken from the second token of each row after the header; any
     * further tokens are ignored.
     */
    private Int2IntOpenHashMap computeItemsAct(String file) throws IOException {
        System.out.println("Computing items activations");
        Int2IntOpenHashMap itemsAct = new Int2IntOpenHashMap();

        BufferedReader br = new BufferedReader(new FileReader(file));
        StringTokenizer st;
        String line;

        int item;
        line = br.readLine(); //skip header
        System.out.println("Header: " + line);

        while((line = br.readLine()) != null) {
            st = new StringTokenizer(line);
            st.nextToken(); //skip user
            item = Integer.parseInt(st.nextToken());

            // A missing key yields the map's default value 0, so the first sighting of an item
            // stores 1.
            itemsAct.put(item, itemsAct.get(item) + 1);
        }

        br.close();
        System.out.println("Done.");

        return itemsAct;
    }

    /**
     * Same counting as for items, but keyed on the first token, the user id.
     */
    private Int2IntOpenHashMap computeUsersAct(String file) throws IOException {
        System.out.println("Computing users activations");
        Int2IntOpenHashMap usersAct = new Int2IntOpenHashMap();
        BufferedReader br = new BufferedReader(new FileReader(file));
        StringTokenizer st;
        String line;

        int user;
        line = br.readLine(); //skip header
        System.out.println("Header: " + line);

        while((line = br.readLine()) != null) {
            st = new StringTokenizer(line);
            user = Integer.parseInt(st.nextToken());

            usersAct.put(user, usersAct.get(user) + 1);
        }

        br.close();
        System.out.println("Done.");

        return usersAct;
    }

    // Repeatedly filters the action log until an iteration removes no action
    public void clean(String targetFile, int minUser, int minItem) throws IOException {
        int in = 0;
        int out = 1;
        Int2IntOpenHashMap usersAct = null;
        Int2IntOpenHashMap itemsAct = null;
        BufferedReader br = null;
        PrintWriter pw = null;
        StringTokenizer st = null;
        String line = null;
        int deletedActions;

        // Pass k reads file k and writes file k+1; for example, base "log" reads log0.txt and
        // writes log1.txt, then reads log1.txt and writes log2.txt.
        while(true) {
            System.out.println("Iteration #" + out);
            usersAct = computeUsersAct(targetFile+in+".txt");
            itemsAct = computeItemsAct(targetFile+in+".txt");

            System.out.println("Cleaning...");
            br = new BufferedReader(new FileReader(targetFile+in+".txt"));
            pw = new PrintWriter(targetFile+out+".txt");
            pw.println("User\tItem\tTimeStamp");
            deletedActions = 0;

            line = br.readLine(); //skip header
            System.out.println("Header: " + line);

            while((line = br.readLine()) != null) {
                st = new StringTokenizer(line);

                // Both thresholds are strict, so with minUser 2 a user needs at least 3 actions in
                // this pass's input. If the user test fails, the item token is never parsed.
                if(usersAct.get(Integer.parseInt(st.nextToken())) > minUser &&
                   itemsAct.get(Integer.parseInt(st.nextToken())) > minItem) {
                    pw.println(line);
                } else {
                    deletedActions++;
                }
            }

            br.close();
            pw.flush();
            pw.close();

            System.out.println("Deleted " + deletedActions + " actions");
            // With no deletions the output equals the input, so the last written file is the final
            // cleaned log.
            if(deletedActions == 0) {
                System.out.println("done");
                break;
            }
            in++;
            out++;

            itemsAct.clear();
            usersAct.clear();
        }
    }

    public static void main(String args[]) {
        try {
            if(args.length < 3) {
                printUsage();
                return;
            }

            Cleaner c = new Cleaner();
            c.clean(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    private static void printUsage() {
        System.out.println("Cleaner");
        System.out.println("<targetRadixFile> <minUser> <minItem>");
    }
}
