/*
 * Intercepts incoming chat messages at the start of the handler: it logs each one, drops identical
 * repeats, passes the stripped text to the server-join and raid-end events, and turns party-code
 * messages into a clickable join prompt. Event calls and chat output are queued on the client
 * through execute, but the raw line is cancelled at once.
 */
package com.pridezo.mixin.chat;

import com.pridezo.events.Raid.RaidEndEvent;
import com.pridezo.events.server.OnServerJoinByChat;
import com.pridezo.utils.ColorUtils;
import com.pridezo.utils.Logger;
import com.pridezo.utils.logger.ClientLogger;
import com.pridezo.utils.logger.LogType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_7439;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = class_634.class, priority = 2000)
public class ClientPlayNetworkHandlerMixin {

	/**
	 * Text and time of the last message that passed the repeat check, kept per handler instance.
	 */
	@Unique
	private String lastMessage = "";
	@Unique
	private long lastMessageTime = 0;

	@Inject(method = "method_43596", at = @At("HEAD"), cancellable = true)
	private void onChatMessage(class_7439 packet, CallbackInfo ci) {
		// Packets with comp_906() true skip logging, deduplication, the chat events and party codes.
		if (packet.comp_906() ) return;

		class_2561 message = packet.comp_763();

		// Removes § formatting codes and every non-ASCII character, so the checks below see plain
		// text.
		String messageText = message.getString()
				.replaceAll("§[0-9a-fk-or]|[^\\p{ASCII}]", "");
		long currentTime = System.currentTimeMillis();

		// A repeat arriving within 100 ms is neither logged nor sent to the events, but it is not
		// cancelled either, so it still shows in chat.
		if (messageText.equals(lastMessage) && (currentTime - lastMessageTime) < 100) {
			return;
		}

		Logger.printWithWrapper(message);
		lastMessage = messageText;
		lastMessageTime = currentTime;

		// The chat events read the plain text, on the client thread.
		class_310.method_1551().execute(() -> {
			OnServerJoinByChat.onWynncraftJoin(messageText);
			RaidEndEvent.onRaidEndedEvent(messageText);
		});

		// Matches anywhere in the text: "partyCode{Steve,ab12}" gives player Steve and code ab12.
		// Here \w allows only letters, digits and underscore.
		Pattern pattern = Pattern.compile("partyCode\\{(\\w+),(\\w+)}");
		Matcher matcher = pattern.matcher(messageText);

		if (!matcher.find()) {
			return;
		}

		String playerName = matcher.group(1);
		String partyCode = matcher.group(2);

		// Only party-code messages are cancelled; logging and the events above have already run
		// for them.
		ci.cancel();

		class_310.method_1551().execute(() -> {
			// The sender gets only a confirmation; everyone else gets a prompt whose "here" runs
			// /wa join with the matched name and code.
			if (class_310.method_1551().field_1724 != null && class_310.method_1551().field_1724.method_5820().equals(playerName)) {
				ClientLogger.sendClientMessageWithColorCodes(
						"Sent a party invitation to your teammates.",
						LogType.INFO,
						LogType.getPingPrefix()
				);
				return;
			}
			class_2561 clickable = ColorUtils.parseColorCodes(LogType.getPingPrefix()).method_27661()
					.method_10852(class_2561.method_43470("Join "))
					.method_10852(class_2561.method_43470(playerName)
							.method_10862(class_2583.field_24360.method_10977(class_124.field_1075)))
					.method_10852(class_2561.method_43470("'s ping party by clicking "))
					.method_10852(
							class_2561.method_43470("here")
									.method_10862(class_2583.field_24360
											.method_10977(class_124.field_1075)
											.method_30938(true)
											.method_10958(new class_2558.class_10609("/wa join " + playerName + " " + partyCode))
									)
					);

			class_310.method_1551().field_1705.method_1743().method_1812(clickable);
		});
	}
}
