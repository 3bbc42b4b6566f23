package game;

import static game.GameHarness.*;
import static game.InGameMenuTest.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop, then the forge and the lottery with what it sold. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    @BeforeClass
    public static void boot() throws Exception {
        InGameMenuTest.newGame();
    }

    /** System tab, row 0: the shop. Buys 11 red jade stones and a lottery ticket, then sells one stone. */
    @Test
    public void d31ShopBuysStonesAndTicketsAndSells() throws Exception {
        Object player = get("game.GameState", "player");
        member(player, "coins").setInt(player, 5000); // crystals, instead of collecting them
        shop();
        press(FIRE); // buy
        assertEquals(7, i("game.MenuScreen", "screen"));
        for (int k = 0; k < 3; k++) {
            press(RIGHT); // the stones tab
        }
        press(FIRE);
        press(FIRE); // red jade
        for (int k = 0; k < 10; k++) {
            press(RIGHT); // quantity 11
        }
        press(FIRE);
        assertEquals("\u8d2d\u4e70\u6210\u529f", get("game.MenuScreen", "message"));
        assertEquals(11, count(8));
        int coins = member(player, "coins").getInt(player);
        assertTrue(coins < 5000);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        for (int k = 0; k < 3; k++) {
            press(LEFT); // the items tab
        }
        press(FIRE);
        press(DOWN);
        press(RIGHT);
        press(RIGHT); // the 9th: ticket 12
        press(FIRE);
        press(FIRE);
        assertEquals(1, count(12));
        backToPlay();
        coins = member(player, "coins").getInt(player);
        shop();
        press(DOWN); // sell
        press(FIRE);
        for (int k = 0; k < 3; k++) {
            press(RIGHT); // the stones tab
        }
        press(FIRE);
        press(FIRE); // red jade, one
        press(FIRE);
        assertEquals("\u5356\u51fa\u6210\u529f", get("game.MenuScreen", "message"));
        assertEquals(10, count(8));
        assertTrue(member(player, "coins").getInt(player) > coins);
        backToPlay();
    }

    /** Sword, cloth, sword in the bag: selling one sword sells that one alone, for half its price. */
    @Test
    public void d31bSellsOneOfTwoIdenticalPieces() throws Exception {
        Object player = get("game.GameState", "player");
        member(player, "coins").setInt(player, 1000);
        for (int cell : new int[] {0, 3, 0}) {
            shop();
            press(FIRE); // buy
            press(RIGHT); // equipment
            press(FIRE);
            for (int k = 0; k < cell; k++) {
                press(RIGHT);
            }
            press(FIRE);
            press(FIRE); // one
            backToPlay();
        }
        int coins = member(player, "coins").getInt(player);
        shop();
        press(DOWN); // sell
        press(FIRE);
        press(RIGHT); // equipment
        press(FIRE);
        press(FIRE); // the first sword, one
        press(FIRE);
        assertEquals("\u5356\u51fa\u6210\u529f", get("game.MenuScreen", "message"));
        int swords = 0;
        for (Object g : (java.util.Vector<?>) get("game.Inventory", "singleItems")) {
            swords += ((Integer) of(g, "itemId")).intValue() == 0 ? 1 : 0;
        }
        assertEquals(1, swords);
        assertEquals(coins + 50, member(player, "coins").getInt(player));
        backToPlay();
    }

    @Test
    public void e28ForgeSpendsStonesOnTheWeapon() throws Exception {
        Object weapon = ((Object[]) get("game.Inventory", "equippedSlots"))[0];
        openMenu(3);
        press(FIRE);
        press(FIRE); // red jade
        press(FIRE); // use?
        press(FIRE); // strengthen?
        press(FIRE);
        assertEquals("\u5f3a\u5316\u6210\u529f", get("game.MenuScreen", "message"));
        assertEquals(2, ((Integer) of(weapon, "level")).intValue());
        assertEquals(0, count(8));
        backToPlay();
    }

    @Test
    public void f29LotteryTurnsATicketIntoAPrize() throws Exception {
        int owned = owned();
        openMenu(4);
        press(FIRE);
        press(FIRE); // ticket 12
        press(FIRE); // use it
        press(FIRE); // pick the first card
        Thread.sleep(3000);
        // the prize is shown and the count stands: one ticket gone, one prize (which may be a ticket again) in
        assertEquals(4, i("game.MenuScreen", "subState"));
        assertEquals(owned, owned());
        press(FIRE);
        backToPlay();
    }

    /** Task 15 (accepted; no board offers it yet) counts the item-1 potions the shop put in the bag: ten finish it. */
    @Test
    public void g15TenPotionsFinishTask15() throws Exception {
        Object task = java.lang.reflect.Array.get(get("unnamed.AnimationInfo", "all"), 15);
        member(task, "code").setShort(task, (short) 1);
        Object player = get("game.GameState", "player");
        member(player, "coins").setInt(player, 5000);
        int potions = count(1); // the lottery's prize may have been one
        shop();
        press(FIRE); // buy: the items tab
        press(FIRE);
        press(RIGHT); // item 1
        press(FIRE);
        for (int k = 0; k < 9; k++) {
            press(RIGHT); // quantity 10
        }
        press(FIRE);
        assertEquals(potions + 10, count(1));
        backToPlay();
        Thread.sleep(300);
        assertEquals(99, member(task, "code").getShort(task));
    }
}
