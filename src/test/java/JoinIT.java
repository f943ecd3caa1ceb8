import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import org.junit.jupiter.api.Test;

// Job 17: the join window lists the tracker's games; an empty nick is refused; the selected game is
// joined; a tracker out of reach is reported.
class JoinIT {
	@Test
	void theJoinWindowListsTheTrackersGamesAndJoinsTheSelectedOne() throws Exception {
		WebStandIn web = WebStandIn.start(0, "3.93");
		UpdatesIT.proxy(web);
		LuxController lux = Program.start("JoinIT", 0);
		NetBoss server = Net.host(true, "Angry", "Bot", "Angry", "Bot2").netBoss;
		Net.waitText(server, "[Registered successfully with LuxTracker");
		JoinGame join = JoinGame.shared();
		NSTextField words = (NSTextField) Program.field(join, "connectWords");
		Program.onMain(() -> lux.showJoinWindow(null));
		Program.waitFor(() -> "1 host found".equals(words.stringValue()), 30, "the game list");
		NSTableView table = (NSTableView) Program.field(join, "joinListTable");
		// The single host found is selected.
		assertEquals(0, table.selectedRow());
		String row = "";
		for (String column : new String[] {"Name", "IP", "Players", "Board", "Version", "Countries", "Armies", "Turns"})
			row += join.tableViewObjectValueForLocation(table, (NSTableColumn) table.tableColumns().objectAtIndex(table.columnWithIdentifier(column)), 0) + " ";
		assertEquals(System.getProperty("user.name") + " 127.0.0.1 1 medium 3.93 selected placed -- ", row);
		NSTextField nick = (NSTextField) Program.field(join, "nickField");
		String refused = Program.printedDuring(() -> {
			nick.setStringValue(" ");
			join.joinSelectedGame(null);
		}, "NSAlertPanel: sheet \"The Name Game\": You must choose a name.");
		assertTrue(refused.contains("NSApplication: beep") && !refused.contains("netboss client"));
		// No address is typed; the client still reaches this host, whose row is selected.
		NetBoss client = Net.join("Guest", "");
		Net.waitText(server, "<< Guest has joined from 127.0.0.1 >>");
		Net.waitText(client, "<< Guest has joined >>");
		// A successful join stores the nick under joinNick.
		assertEquals("Guest", Prefs.get("joinNick"));
		web.stop();
		Program.onMain(() -> lux.showJoinWindow(null));
		Program.waitFor(() -> "error connecting to the LuxTracker".equals(words.stringValue()), 30, "the tracker's error");
	}
}
