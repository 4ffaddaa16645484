/*
 * Client-side setup for the ping feature: constructing it initialises the world ping renderer and
 * creates the key-bind, feed renderer and party command objects, whose references are not kept.
 */
package com.pridezo.features.ping;

import com.pridezo.features.ping.commands.PartyCommand;
import com.pridezo.features.ping.commands.PartyJoinCommand;
import com.pridezo.features.ping.commands.PartyLeaveCommand;
import com.pridezo.features.ping.commands.ignore.PartyMemberAllow;
import com.pridezo.features.ping.commands.ignore.PartyMemberIgnore;
import com.pridezo.features.ping.commands.ignore.PartyMemberIgnoreList;
import com.pridezo.features.ping.events.PingKeyBind;
import com.pridezo.features.ping.events.WheelKeyBind;
import com.pridezo.features.ping.renderer.feed.FeedRenderer;
import com.pridezo.features.ping.renderer.ping.world.PingRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PingMod {

	public static int pulseDelay = 15;

	/**
	 * The shown command classes register with ClientCommandRegistrationCallback in their
	 * constructors, so constructing them here is what makes the /wa party, join and leave commands
	 * available.
	 */
	public PingMod() {
		PingRenderer.init();
		new WheelKeyBind();
		new PingKeyBind();
		new FeedRenderer();
		new PartyCommand();
		new PartyJoinCommand();
		new PartyLeaveCommand();
		new PartyMemberIgnore();
		new PartyMemberAllow();
		new PartyMemberIgnoreList();
	}

}
