/*
 * Drives the in-process server through game console commands. "player NAME lite|full|vanilla"
 * joins a player with that client type, and each line "NAME <- ..." records a users payload sent
 * to that player. The tests check that these lists follow joins, leaves and server changes. They
 * also check the badges and Lite colour in the tab list and display names, and how each jar draws
 * nametags.
 */
package dev.obsalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The in-process server: the Hello/Users handshake and the badges and nametags it drives. */
class ServerIT {

    /**
     * Badge prefix for players on the full client; the local player Alex gets it with the full
     * jar.
     */
    private static final String FROST = "{font obsalio:icons}U+E000{} ";
    /**
     * Badge prefix for Lite players, whose names also appear wrapped in light_purple.
     */
    private static final String LITE = "{font obsalio:icons}U+E001{} ";

    @TempDir
    Path tmp;

    @Test
    void handshakeKeepsEveryClientsListCurrent() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            game.send("join play.test");
            // Bob is the first other modded player, and he gets a users list at once.
            assertTrue(game.send("player Bob lite").contains("Bob <- obsalio:users UsersPayload[users=[" ));
            String carl = game.send("player Carl full");
            assertTrue(carl.contains("Carl <- obsalio:users"), carl);
            // Alex, the local full-client player, counts as a user too.
            assertEquals(List.of("Alex", "Bob", "Carl"), users(carl, "Bob", "users"));
            // liteUsers holds only the Lite players: Bob, not Carl.
            assertEquals(List.of("Bob"), users(carl, "Bob", "liteUsers"));
            String dan = game.send("player Dan vanilla");
            // A vanilla join sends no users payload to anyone.
            assertFalse(dan.contains("<-"), dan);
            // A second Hello from a known player answers only that player.
            String again = game.send("player Bob lite");
            assertTrue(again.contains("Bob <- ") && !again.contains("Carl <- "), again);
            String left = game.send("leave Carl");
            // After Carl leaves, Bob's new list drops him, and nothing is sent to Carl.
            assertEquals(List.of("Alex", "Bob"), users(left, "Bob", "users"));
            assertFalse(left.contains("Carl <- "), left);

            game.send("disconnect");
            // A new server starts clean, and the client says Hello again.
            game.send("join other.test");
            // Only Alex is on the new server's tab list, with the full badge.
            assertTrue(game.send("tab").contains("tab: " + FROST + "Alex\n"));
            String bob = game.send("player Bob full");
            assertEquals(List.of("Alex", "Bob"), users(bob, "Bob", "users"));
            // Bob joined as full this time, so the Lite list is empty.
            assertEquals(List.of(), users(bob, "Bob", "liteUsers"));
        }
    }

    @Test
    void badgesInTabListAndDisplayNames() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            game.send("join play.test");
            game.send("player Bob lite");
            game.send("player Carl full");
            game.send("player Dan vanilla");
            // %1$s is filled with each command's line prefix. Alex and Carl get the full badge,
            // Bob the Lite badge and colour, and vanilla Dan neither.
            String expected = "%1$s" + FROST + "Alex\n%1$s" + LITE + "{light_purple}Bob{}\n%1$s" + FROST + "Carl\n%1$sDan\n";
            assertTrue(game.send("tab").contains(String.format(expected, "tab: ")));
            assertTrue(game.send("names").contains(String.format(expected, "name: ")));
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            game.send("singleplayer");
            // In singleplayer the Lite jar marks its own player as Lite.
            assertTrue(game.send("tab").contains("tab: " + LITE + "{light_purple}Alex{}\n"));
        }
    }

    @Test
    void liteNametagsHaveShadowAndNoBackground() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            game.send("join play.test");
            game.send("player Dan vanilla");
            String tags = game.send("nametags");
            // With the Lite jar, both passes draw a shadow and no background.
            assertTrue(tags.contains("draw SEE_THROUGH Dan color=0x20FFFFFF shadow=true background=0x00000000"), tags);
            assertTrue(tags.contains("draw NORMAL Dan color=0xFFFFFFFF shadow=true background=0x00000000"), tags);
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            game.send("join play.test");
            game.send("player Dan vanilla");
            String tags = game.send("nametags");
            // With the full jar, there is no shadow, and only the see-through pass has the
            // 0x40000000 background.
            assertTrue(tags.contains("draw SEE_THROUGH Dan color=0x20FFFFFF shadow=false background=0x40000000"), tags);
            assertTrue(tags.contains("draw NORMAL Dan color=0xFFFFFFFF shadow=false background=0x00000000"), tags);
        }
    }

    @Test
    void liteShowsOwnNametagOnlyInThirdPerson() throws Exception {
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.LITE))) {
            game.send("singleplayer");
            // The Lite jar hides its own nametag in first person and shows it in third; the full
            // jar shows it in neither.
            assertTrue(game.send("nametags").contains("no nametag for Alex"));
            game.send("perspective third");
            assertTrue(game.send("nametags").contains("draw NORMAL " + LITE + "{light_purple}Alex{}"));
        }
        try (GameRun game = new GameRun(GameRun.gameDir(tmp, GameRun.FULL))) {
            game.send("singleplayer");
            game.send("perspective third");
            assertTrue(game.send("nametags").contains("no nametag for Alex"));
        }
    }

    /** The sorted names in one field of the users list that the player received. */
    private static List<String> users(String answer, String player, String field) {
        // reduce keeps the last line for that player, so the answer's newest payload wins.
        String line = answer.lines().filter(l -> l.startsWith(player + " <- ")).reduce((a, b) -> b).orElseThrow();
        // The + 2 skips "=["; for "users=[Alex, Bob]" this leaves "Alex, Bob]", and the cut at ']'
        // gives "Alex, Bob".
        String list = line.substring(line.indexOf(field + "=[") + field.length() + 2);
        list = list.substring(0, list.indexOf(']'));
        // Sorted because the payload order is not asserted; empty brackets give an empty list
        // rather than [""].
        return list.isEmpty() ? List.of() : Stream.of(list.split(", ")).sorted().toList();
    }
}
