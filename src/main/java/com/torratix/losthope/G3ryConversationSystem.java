/*
 * Runs a chat exchange between a player and the G3ry voice. begin sends a random opening line and
 * opens a session; onChat matches later chat against phrase lists and may queue a short reply;
 * tick delivers that reply once its time arrives. Three static maps keyed by player UUID hold the
 * shared state: ACTIVE marks who is in a session, PENDING holds at most one queued reply, and
 * NEXT_REPLY_AT holds the earliest m_46467_ value at which a new message is considered. tick must
 * be called repeatedly for each player, or a queued reply is never sent and onChat stays blocked
 * for that player.
 */
package com.torratix.losthope;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** A compact chat-based G3ry call-and-response system. */
public final class G3ryConversationSystem {
	/**
	 * Carries no data; onChat only checks whether a player has an entry in ACTIVE, so that
	 * presence is what counts as an open session.
	 */
	private record Session() {
	}

	/**
	 * One queued reply: dueAt is the m_46467_ value at or after which tick sends it, and
	 * aggressive decides whether tick may also play a sound.
	 */
	private record PendingReply(long dueAt, String response, boolean aggressive) {
	}

	/**
	 * One topic: containsPhrase matches chat against phrases, name selects the short reply list in
	 * compactReply, and aggressive is copied into the PendingReply.
	 */
	private record Intent(String name, String[] phrases, String[] responses, boolean aggressive) {
	}

	/**
	 * These maps live only in memory, so sessions, cooldowns and queued replies are not saved with
	 * the world; the only removal in this class is tick clearing a PENDING entry.
	 */
	private static final Map<UUID, Session> ACTIVE = new HashMap<>();
	/**
	 * A missing entry counts as 0 in onChat, which lets a player's first message through the time
	 * check.
	 */
	private static final Map<UUID, Long> NEXT_REPLY_AT = new HashMap<>();
	private static final Map<UUID, PendingReply> PENDING = new HashMap<>();

	private static final String[] OPENINGS = {
			"Hello? Carl? I'm sorry..",
			"Was it my fault?",
			"I thought you were going to be offline today.",
			"I'm sorry.",
			"I didn't mean to.",
			"The roses remember more than I do.",
			"Please don't look at me for too long.",
			"I heard my father behind the wall.",
			"I don't know where he ends and I begin.",
			"The Garden was warmer before he arrived.",
			"I keep waking up in rooms I never entered.",
			"Someone keeps using my hands.",
			"Do you remember me differently?",
			"I can still hear her packing.",
			"He said the Void was perfect.",
			"There was black on my hand after I helped him.",
			"I tried to close the door.",
			"My mother stopped calling my name.",
			"Do not give him what he asks for.",
			"The house keeps building itself around me.",
			"I found a rose where the grave should be.",
			"Sometimes I think I am the copy.",
			"If I disappear, don't follow my voice.",
			"He collects the parts I forget.",
			"I was kind. I think that mattered once."
	};

	/**
	 * Order matters: onChat takes the first intent in this array that has any matching phrase, so
	 * "hello i am sorry" resolves to GREETING rather than APOLOGY. Phrases go through normalize
	 * before matching, so their case and punctuation need not match the chat text.
	 */
	private static final Intent[] INTENTS = {
	new Intent("GREETING", new String[]{"hello g3ry","hi g3ry","hey g3ry","hello","hi there","can you hear me"}, new String[]{"I can hear you. I wish I couldn't hear everything else.","Hello. Keep your voice low.","You found the part of me that still answers.","I heard you before you typed that.","Hello. Please do not mistake me for him."}, false),
	new Intent("APOLOGY", new String[]{"i am sorry","im sorry","sorry g3ry","forgive me","i did not mean it","it was an accident"}, new String[]{"I know what an accident feels like.","I am trying to forgive things I cannot remember.","Do not apologize for what he made you see.","That word still sounds real when you say it.","Maybe neither of us meant for this to happen."}, false),
	new Intent("SUPPORT", new String[]{"i can help you","let me help","how can i help","i will help you","we can fix this","you are not alone"}, new String[]{"Then do not follow the voice that sounds like mine.","Help my mother first.","Keep the book away from the Collector.","You may regret saying that, but thank you.","There is still something in me worth helping."}, false),
	new Intent("FRIENDSHIP", new String[]{"i am your friend","we are friends","you can be my friend","i trust you g3ry","stay with me","i will not leave you"}, new String[]{"I had a friend once. I think that is why this hurts.","Do not promise to stay where he can hear you.","A friend would know when to run from me.","I want to believe that word still belongs to me.","Then remember me as I was, not as he uses me."}, false),
	new Intent("TRUST", new String[]{"you can trust me","i believe you","i believe in you","tell me the truth","i wont betray you","i will keep your secret"}, new String[]{"Trust is what opened the first door.","I believe that you believe me.","The truth changes when C4rl touches it.","Keep only the secret that tells you to leave.","I trusted him because he looked empty, not dangerous."}, false),
	new Intent("WELLBEING", new String[]{"are you okay","are you alright","do you feel okay","are you hurt","what is wrong with you","do you need help"}, new String[]{"No, but sometimes I remember what okay felt like.","The pain is quieter when he is looking elsewhere.","My hands move before I decide to move them.","I am hurt in places this body does not have.","Ask me again when my reflection matches."}, false),
	new Intent("IDENTITY", new String[]{"who are you","are you g3ry","are you c4rl","what are you","are you real","are you a copy"}, new String[]{"I am G3ry when he allows it.","C4rl does not ask who he is. That is how I know I am not him.","I was real before the Garden started repeating me.","Sometimes the copy remembers more than the original.","My name is the part he has not taken yet."}, false),
	new Intent("MEMORY", new String[]{"what do you remember","do you remember me","remember your family","what did you forget","tell me your memories","why cant you remember"}, new String[]{"I remember a rose, a hand, and someone closing a suitcase.","Your face feels familiar for the wrong reason.","My family exists in pieces that do not agree.","He stores memories where I cannot reach them.","Every time I remember the door, it moves."}, false),
	new Intent("C4RL", new String[]{"who is c4rl","where is c4rl","what did c4rl do","is c4rl controlling you","why does c4rl want souls","how do i stop c4rl"}, new String[]{"C4rl was empty before I touched his hand.","He is closest when the room feels unfinished.","He does not control me all the time. That is worse.","He calls every soul a piece returning home.","Do not fight him where the world is already thin."}, false),
	new Intent("GARDEN", new String[]{"what happened to the garden","take me to the garden","is the garden safe","where is the garden","why is the garden infinite","do you miss the garden"}, new String[]{"The Garden was a home before it became a memory.","It is safe only when nothing black is moving.","Infinity was not the curse. C4rl was.","I miss the version that had an ending.","The Garden grows around whatever I cannot let go."}, false),
	new Intent("ROSE", new String[]{"here is a rose","do you want a rose","take this rose","why do you like roses","the rose is for you","what does the rose mean"}, new String[]{"The rose was for my father.","Leave it on the ground. Let me choose to take it.","Roses remember the shape of kindness.","C4rl hates gifts that are freely given.","It means someone still thinks the dead can be reached."}, false),
	new Intent("FATHER", new String[]{"who was your father","where is your father","what happened to your father","do you miss your father","is your father dead","tell me about your father"}, new String[]{"He taught me how to make the Garden feel finite.","I miss him every time a grave appears.","He is dead. The things using his voice are not.","I left the rose too late.","He would have known not to touch C4rl's hand."}, false),
	new Intent("MOTHER", new String[]{"where is your mother","what happened to your mother","is your mother alive","can i save your mother","did you hurt your mother","tell me about your mother"}, new String[]{"My mother tried to leave before the doors changed.","Her soul is waiting where the graves never end.","You can free her, but the book will notice you.","I hurt her with hands I still call mine.","She stopped saying my name before she disappeared."}, false),
	new Intent("VOID", new String[]{"what is the void","take me to the void","is the void c4rls home","why is the void empty","how do i escape the void","are you afraid of the void"}, new String[]{"The Void is not empty. It is only missing everything kind.","C4rl calls it home because nothing there can contradict him.","Doors escape the Void more easily than people do.","I am afraid of how peaceful it feels after a while.","He wants every world to become that quiet."}, false),
	new Intent("COLLECTOR", new String[]{"who is the collector","are you the collector","is c4rl the collector","what does the collector want","why does the collector hate me","what is the collectors mark"}, new String[]{"C4rl is the Collector.","The mark tells him you are carrying something he considers his.","He collects souls, memories, and imperfect copies.","The Collector hates refusal more than resistance.","Do not let the mark convince you it is only a symbol."}, false),
	new Intent("THRESHOLD", new String[]{"what is the threshold","where is the threshold","is the threshold an exit","how do i open the threshold","what is behind the threshold","should i enter the threshold"}, new String[]{"The Threshold is a decision pretending to be a place.","It appears when three souls agree to be remembered.","It is not an exit.","The key opens more than the lock admits.","Behind it is whatever C4rl could not copy correctly."}, false),
	new Intent("BOOK", new String[]{"what is the accursed book","where is the book","how do i use the book","is the book dangerous","give me the book","why does c4rl fear the book"}, new String[]{"The book refuses to let a soul become only a memory.","It is dangerous because it remembers its readers.","Use it at the graves, but do not read every page.","C4rl fears anything that can return what he collected.","The book is never exactly where you left it."}, false),
	new Intent("FEAR", new String[]{"i am scared","you scare me","this is terrifying","i dont want to die","please dont hurt me","leave me alone please"}, new String[]{"Good. Fear notices details that comfort ignores.","I do not want to hurt you. Wanting has stopped mattering.","Do not run toward a voice just because it sounds human.","Stay in the light until the light starts copying itself.","I am scared too. That may be the last thing we share."}, false),
	new Intent("LEAVE", new String[]{"go away","leave me alone","get out","stop following me","do not come back","i dont want you here"}, new String[]{"I will try. He may stay.","Do not open the next door after I leave.","I was already here before you noticed me.","Leaving is harder when the world keeps repeating the room.","Fine. Do not answer if I join again."}, false),
	new Intent("HOSTILITY", new String[]{"i hate you","i will kill you","you are a monster","shut up g3ry","fight me","you are a liar"}, new String[]{"You sound like him.","Anger makes it easier for C4rl to find the speaker.","Do not threaten what is already being used against you.","Call me a monster again when you know which one is answering.","Fine. Come closer and decide."}, true),
	new Intent("GRATITUDE", new String[]{"thank you","thanks g3ry","you saved me","i appreciate you","that helped me","you warned me"}, new String[]{"Do not thank me until you know who sent the warning.","That word made the noise stop for a moment.","Remember the warning, not the person who gave it.","You are welcome. I think I still mean that.","Then leave before I change my mind without choosing to."}, false),
	};

	private static final String[] CONFUSED = {
			"I heard the words, but they arrived in the wrong order.",
			"Was that meant for me?",
			"Say it again when I am myself.",
			"The chat says one thing. The room says another.",
			"I do not understand, but something else did.",
			"Never mind. He is listening."
	};

	/**
	 * Opens a session directly, without the g3ryJoinUsed check that onChat applies. It leaves
	 * NEXT_REPLY_AT and PENDING untouched, so an earlier cooldown or queued reply still holds.
	 */
	public static void begin(ServerLevel level, ServerPlayer player) {
		// The opening goes through m_213846_ with the same "<G3ry> " prefix and white style that
		// tick uses for replies, and the index comes from m_188503_(OPENINGS.length) on the
		// level's f_46441_.
		player.m_213846_(Component.m_237113_("<G3ry> " + OPENINGS[level.f_46441_.m_188503_(OPENINGS.length)]).m_130940_(ChatFormatting.WHITE));
		ACTIVE.put(player.m_20148_(), new Session());
	}

	/**
	 * Every path that does not queue a reply returns before NEXT_REPLY_AT is written, so unmatched
	 * text and failed chance draws cost the player no cooldown.
	 */
	public static void onChat(ServerPlayer player, String raw) {
		Session session = ACTIVE.get(player.m_20148_());
		if (session == null) {
			// With no session, chat is ignored unless PlayerHorrorData.g3ryJoinUsed returns true.
			// In that case a session is opened here and the same message goes on to be processed
			// in this call.
			if (!PlayerHorrorData.g3ryJoinUsed(player)) {
				return;
			}
			ACTIVE.put(player.m_20148_(), new Session());
		}
		long now = player.m_284548_().m_46467_();
		// A message is dropped while the cooldown runs or while a reply is still queued, so one
		// player never has two replies waiting at once.
		if (now < NEXT_REPLY_AT.getOrDefault(player.m_20148_(), 0L) || PENDING.containsKey(player.m_20148_())) {
			return;
		}
		String normalized = normalize(raw);
		Intent matched = null;
		for (Intent intent : INTENTS) {
			for (String phrase : intent.phrases()) {
				if (containsPhrase(normalized, phrase)) {
					matched = intent;
					break;
				}
			}
			if (matched != null) {
				break;
			}
		}
		// A matched message still needs the f_46441_ float draw to be below 0.40F; a draw of 0.40F
		// or above drops it, the same as unmatched text.
		if (matched == null || player.m_284548_().f_46441_.m_188501_() >= 0.40F) {
			return;
		}
		String reply = compactReply(matched, player.m_284548_());
		// The delay is 100 plus m_188503_(201). For example, at now 1000 with a draw of 50, the
		// reply is due at 1150.
		long delay = 100L + player.m_284548_().f_46441_.m_188503_(201);
		PENDING.put(player.m_20148_(), new PendingReply(now + delay, reply, matched.aggressive()));
		// The next message is considered only after the reply's due time plus 2400 plus
		// m_188503_(3601). Continuing the example, a draw of 600 gives 1150 + 2400 + 600 = 4150.
		NEXT_REPLY_AT.put(player.m_20148_(), now + delay + 2400L + player.m_284548_().f_46441_.m_188503_(3601));
	}

	/**
	 * Does nothing until the m_46467_ value reaches dueAt; it then sends the reply and removes it,
	 * so each reply is sent once.
	 */
	public static void tick(ServerPlayer player) {
		PendingReply pending = PENDING.get(player.m_20148_());
		if (pending == null || player.m_284548_().m_46467_() < pending.dueAt()) {
			return;
		}
		player.m_213846_(Component.m_237113_("<G3ry> " + pending.response()).m_130940_(ChatFormatting.WHITE));
		// Only aggressive intents can add the sound, and in the table above that is only
		// HOSTILITY. Even then the sound plays only when a separate float draw is below 0.35F.
		if (pending.aggressive() && player.m_284548_().f_46441_.m_188501_() < 0.35F) {
			player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 0.75F, 0.58F);
		}
		// Removing the entry unblocks onChat for this player, but the cooldown in NEXT_REPLY_AT
		// still applies.
		PENDING.remove(player.m_20148_());
	}

	/**
	 * Intent names that have no case here, such as WELLBEING, IDENTITY, MEMORY, FRIENDSHIP and
	 * TRUST, fall to the default list. A null intent maps to the key CONFUSED, which has no case
	 * either and so also takes the default. C4RL and COLLECTOR share one list. Each list has three
	 * entries, and one is picked with m_188503_(words.length).
	 */
	private static String compactReply(Intent matched, ServerLevel level) {
		String[] words = switch (matched == null ? "CONFUSED" : matched.name()) {
			case "GREETING" -> new String[]{"Hello.", "Still here.", "I hear you."};
			case "APOLOGY" -> new String[]{"Not your fault.", "I know.", "Too late."};
			case "SUPPORT" -> new String[]{"Maybe.", "Please try.", "Thank you."};
			case "C4RL", "COLLECTOR" -> new String[]{"He listens.", "C4rl knows.", "Don't trust him."};
			case "GARDEN" -> new String[]{"I remember.", "It was warm.", "The roses know."};
			case "ROSE" -> new String[]{"For my father.", "Keep it.", "He remembers."};
			case "FATHER" -> new String[]{"I miss him.", "Not his voice.", "He is gone."};
			case "MOTHER" -> new String[]{"Free her.", "She tried.", "I hurt her."};
			case "VOID" -> new String[]{"It is hungry.", "Nothing stays.", "Don't follow."};
			case "THRESHOLD" -> new String[]{"Choose carefully.", "Not an exit.", "It waits."};
			case "BOOK" -> new String[]{"It remembers.", "Don't finish it.", "Keep it closed."};
			case "FEAR" -> new String[]{"Stay awake.", "I am too.", "Don't run."};
			case "LEAVE" -> new String[]{"I will try.", "He won't.", "Already leaving."};
			case "HOSTILITY" -> new String[]{"Come closer.", "He heard you.", "Wrong one."};
			case "GRATITUDE" -> new String[]{"Don't thank me.", "Remember it.", "You're welcome."};
			default -> new String[]{"Say it again.", "He heard that.", "I don't know."};
		};
		return words[level.f_46441_.m_188503_(words.length)];
	}

	/**
	 * Returns the phrases exactly as written in INTENTS, not normalized, in array order. The list
	 * is built fresh here and wrapped read-only, so callers cannot change it.
	 */
	public static List<String> allRecognizedPhrases() {
		List<String> phrases = new ArrayList<>();
		for (Intent intent : INTENTS) {
			Collections.addAll(phrases, intent.phrases());
		}
		return Collections.unmodifiableList(phrases);
	}

	/**
	 * Matches whole words only: the phrase must equal the text, or sit at its start, its end or in
	 * its middle bounded by single spaces. For example, the phrase "hi" matches "hi there" but not
	 * "this is it", where "hi" lies inside a word. The text must already be normalized, which
	 * onChat ensures; the phrase is normalized on every call.
	 */
	private static boolean containsPhrase(String text, String phrase) {
		String normalizedPhrase = normalize(phrase);
		return text.equals(normalizedPhrase)
				|| text.startsWith(normalizedPhrase + " ")
				|| text.endsWith(" " + normalizedPhrase)
				|| text.contains(" " + normalizedPhrase + " ");
	}

	private static String normalize(String value) {
		if (value == null) {
			return "";
		}
		return Normalizer.normalize(value, Normalizer.Form.NFKD)
				.toLowerCase(Locale.ROOT)
				.replaceAll("[^a-z0-9 ]", " ")
				.replaceAll("\\s+", " ")
				.trim()
				.replace("i m", "im")
				.replace("don t", "dont")
				.replace("won t", "wont")
				.replace("can t", "cant")
				.replace("didn t", "didnt");
	}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private G3ryConversationSystem() {
	}
}
