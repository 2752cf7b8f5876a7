package com.torratix.losthope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonEvents {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonEvents.class);
    private static final Map<UUID, Long> PENDING_DIALOGUE = new HashMap<>();
    private static final Map<UUID, Long> JOIN_STARE_UNTIL = new HashMap<>();
    private static final Set<UUID> PROTECTION_WARNING_PLAYED = new HashSet<>();
    private static final Map<UUID, Long> G3RY_ENCOUNTER_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> FLOATING_TREE_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> FLOATING_BLOCK_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> RUINED_CHUNK_COOLDOWN = new HashMap<>();
    private static final Map<UUID, Long> CORRUPTION_GRACE_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> SKY_DROP_AT = new HashMap<>();
    private static final Set<UUID> NATURAL_NOCLIP_USED = new HashSet<>();

    private static void tickPlayer(ServerLevel level, ServerPlayer player, long gameTime, long dayTime, long day, long timeOfDay, boolean bloodNight) {
        UUID playerId = player.m_20148_();
        tickOverworldPoiStructures(level, player, gameTime);
        // Lost Hope: sleeping keeps this night off the unslept-night count.
        if (player.m_5803_()) {
            PlayerHorrorData.setSleptThisNight(player, true);
        }
        long trackedDay = PlayerHorrorData.lastThreatDay(player);
        // If several days pass without a tick, this still adds at most one unslept night. A night
        // counts as slept only if some tick saw the sleep check pass before the day changed.
        if (day > trackedDay) {
            if (!PlayerHorrorData.sleptThisNight(player)) {
                PlayerHorrorData.setUnsleptNights(player, PlayerHorrorData.unsleptNights(player) + 1);
            }
            PlayerHorrorData.setSleptThisNight(player, false);
            PlayerHorrorData.setLastThreatDay(player, day);
        }

        // Lost Hope: Mark acquisition after the Threshold has been completed.
        if (PlayerHorrorData.thresholdCompleted(player) && !hasCollectorsMark(player)) {
            ItemStack mark = new ItemStack(ModBlocks.COLLECTORS_MARK.get());
            // If the item cannot be added to the inventory, it is dropped instead.
            if (!player.m_150109_().m_36054_(mark)) {
                player.m_36176_(mark, false);
            }
            player.m_213846_(Component.m_237113_("The Collector has marked you.").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        }

        // Lost Hope: ending choice 1 skips every remaining encounter.
        if (PlayerHorrorData.endingChoice(player) == 1) {
            // This return comes before the director and conversation ticks, so those stop too.
            return;
        }

        // The White Haven summon only runs before an ending is chosen, while the Collector's Mark is equipped.
        boolean collectorsMarked = hasCollectorsMark(player);
        boolean collectorsMarkEquipped = hasCollectorsMarkEquipped(player);
        if (level.m_46472_() == Level.f_46428_
                && PlayerHorrorData.endingChoice(player) == 0
                && !PlayerHorrorData.whiteHavenSummonCompleted(player)) {
            if (!collectorsMarkEquipped) {
                // Unequipping the mark cancels any pending summon.
                if (PlayerHorrorData.whiteHavenSummonAt(player) != 0L) PlayerHorrorData.setWhiteHavenSummonAt(player, 0L);
            } else {
                long summonAt = PlayerHorrorData.whiteHavenSummonAt(player);
                // A summonAt of zero means nothing is pending. It is stamped only when the spawn
                // succeeds, so a failed spawn retries on the next tick.
                if (summonAt == 0L) {
                    if (spawnCollectorSkyG3ry(level, player)) PlayerHorrorData.setWhiteHavenSummonAt(player, gameTime);
                } else if (gameTime - summonAt > 2400L) {
                    PlayerHorrorData.setWhiteHavenSummonAt(player, 0L);
                }
            }
        }


        PsychologicalHorrorDirector.tick(level, player, day);
        G3ryConversationSystem.tick(player);

        // House Clip: sprinting into a wall has a tiny one-time chance to phase the player through it.
        UUID noclipId = player.m_20148_();
        if (level.m_46472_() == Level.f_46428_
                && !NATURAL_NOCLIP_USED.contains(noclipId)
                && player.m_6084_()
                && !player.m_7500_()
                && !player.m_5833_()
                && !player.m_20159_()
                && !player.m_5803_()
                && !player.m_21255_()
                && player.m_20142_()
                && player.f_19862_
                && level.f_46441_.m_188503_(12000) == 0) {
            // The player is recorded before the trigger, so the phase can happen at most once per
            // player in this set. At 1 in 12000 per qualifying tick, it needs about ten minutes of
            // wall sprinting on average.
            NATURAL_NOCLIP_USED.add(noclipId);
            triggerHouseNoclip(player);
            // Returning here skips every remaining roll and schedule for this tick.
            return;
        }

        // Every encounter chance below scales with this value, capped at 4.25. For example, day 3
        // with two unslept nights gives 1 + 0.24 + 0.5 = 1.74. A blood night adds 1.1 and the mark
        // adds 0.9.
        double threatScale = Math.min(4.25, 1.0
                + day * 0.08
                + PlayerHorrorData.unsleptNights(player) * 0.25
                + (bloodNight ? 1.1 : 0.0)
                + (collectorsMarked ? 0.9 : 0.0));

        // A smaller interval means more frequent entity rolls, and it is later used as a modulus,
        // so its floors keep it above zero. For example, day 5 with one unslept night gives 1200 -
        // 350 - 110 = 740. Each extra day lowers it by 70 until the 420 floor. A blood night fixes
        // it at 300 regardless of day.
        long baseEntityRollInterval = bloodNight ? 300L : Math.max(420L, 1200L - day * 70L - PlayerHorrorData.unsleptNights(player) * 110L);
        // The Collector's Mark multiplies the interval by 0.62 with a floor of 200. For example,
        // 740 becomes 458 after the cast truncates 458.8.
        long entityRollInterval = collectorsMarked ? Math.max(200L, (long) (baseEntityRollInterval * 0.62)) : baseEntityRollInterval;

        long paranormalAt = PlayerHorrorData.paranormalChatAt(player);
        // Zero means not yet scheduled. The first check only schedules: 2400 to 6000 ticks when
        // marked, otherwise 7200 to 14400.
        if (paranormalAt == 0L) {
            long delay = collectorsMarked ? 2400L + level.f_46441_.m_188503_(3601) : 7200L + level.f_46441_.m_188503_(7201);
            PlayerHorrorData.setParanormalChatAt(player, gameTime + delay);
        } else if (gameTime >= paranormalAt) {
            // The next time is rescheduled before the roll, so a failed or blocked roll still
            // waits the full delay.
            long delay = collectorsMarked ? 3600L + level.f_46441_.m_188503_(4801) : 9600L + level.f_46441_.m_188503_(9601);
            PlayerHorrorData.setParanormalChatAt(player, gameTime + delay);
            // Unmarked, the chance is 0.10 at threat 1.0 and reaches its 0.22 cap at threat 2.2.
            // Marked, it is a flat 0.58.
            double chance = collectorsMarked ? 0.58 : Math.min(0.22, 0.10 * threatScale);
            if (player.m_6084_() && !player.m_7500_() && !player.m_5833_() && level.f_46441_.m_188500_() < chance) {
                // Unmarked players always get the behind-you variant. Marked players get it 28% of
                // the time.
                boolean behindYou = !collectorsMarked || level.f_46441_.m_188501_() < 0.28F;
                triggerParanormalChat(level, player, behindYou);
            }
        }

        long creationRollAt = PlayerHorrorData.creationNaturalRollAt(player);
        if (creationRollAt == 0L) {
            // The interval shrinks by 500 per day down to 6000 ticks, reached on day 12. Blood
            // nights use 3600.
            PlayerHorrorData.setCreationNaturalRollAt(player, gameTime + (bloodNight ? 3600L : Math.max(6000L, 12000L - day * 500L)));
        } else if (gameTime >= creationRollAt) {
            PlayerHorrorData.setCreationNaturalRollAt(player, gameTime + (bloodNight ? 3600L : Math.max(6000L, 12000L - day * 500L)));
            boolean validPlayer = player.m_6084_() && !player.m_7500_() && !player.m_5833_();
            // The creation capture fires only from day 2, and only for time of day 13000 to 22999.
            boolean validCreationWindow = day >= 2L && timeOfDay >= 13000L && timeOfDay < 23000L;
            if (validPlayer && validCreationWindow && canStartMajorEncounter(level, player, "creation")
                    && level.f_46441_.m_188500_() < Math.min(0.42, (collectorsMarked ? 0.16 : 0.10) * threatScale)) {
                spawnCreationTeleportCapture(level, player);
                markMajorEncounter(level, player, "creation", 2400L);
            }
        }

        long lastImpossibleRoll = PlayerHorrorData.impossibleEventLastRoll(player);
        if (lastImpossibleRoll == 0L) {
            // The first call only stamps the time, so the first roll comes 12000 ticks later.
            PlayerHorrorData.setImpossibleEventLastRoll(player, gameTime);
        } else if (gameTime - lastImpossibleRoll >= 12000L) {
            PlayerHorrorData.setImpossibleEventLastRoll(player, gameTime);
            int mask = PlayerHorrorData.impossibleEventMask(player);
            // Once the mask equals 7, only the 1% exceptional repeat can fire, and only from day
            // 2.
            boolean normalRoll = mask != 7 && level.f_46441_.m_188500_() < 0.15;
            boolean exceptionalRepeat = mask == 7 && day >= 2L && level.f_46441_.m_188500_() < 0.010;
            if (normalRoll || exceptionalRepeat) {
                triggerImpossibleEvent(level, player, mask, exceptionalRepeat);
            }
        }
        long stareUntil = JOIN_STARE_UNTIL.getOrDefault(player.m_20148_(), 0L);
        if (stareUntil > gameTime) {
            if (gameTime % 100L == 0L) {
                refreshPassiveProtectionStare(level, player, stareUntil);
            }
        } else if (stareUntil != 0L) {
            // The warning flag is cleared together with the stare, so the warning can play again
            // on a later stare.
            JOIN_STARE_UNTIL.remove(player.m_20148_());
            PROTECTION_WARNING_PLAYED.remove(player.m_20148_());
        }

        // Random sky drop, rescheduled every 30 to 60 minutes.
        long skyDropAt = SKY_DROP_AT.computeIfAbsent(player.m_20148_(), k -> gameTime + 9600L + level.f_46441_.m_188503_(12001));
        if (gameTime >= skyDropAt && player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
            triggerRandomSkyDrop(level, player);
            SKY_DROP_AT.put(player.m_20148_(), gameTime + 36000L + level.f_46441_.m_188503_(36001));
        }

        // Lost Hope: memory echoes — C4rl leaves cryptic warnings in chat.
        long memoryAt = PlayerHorrorData.memoryEchoAt(player);
        if (memoryAt == 0L) {
            long delay = collectorsMarked ? 18000L + level.f_46441_.m_188503_(18001) : 36000L + level.f_46441_.m_188503_(36001);
            PlayerHorrorData.setMemoryEchoAt(player, gameTime + delay);
        } else if (gameTime >= memoryAt) {
            long delay = collectorsMarked ? 18000L + level.f_46441_.m_188503_(18001) : 36000L + level.f_46441_.m_188503_(36001);
            PlayerHorrorData.setMemoryEchoAt(player, gameTime + delay);
            double speakChance = collectorsMarked ? 0.15 : 0.04;
            if (level.f_46441_.m_188500_() < speakChance) {
                String line;
                if (collectorsMarked) {
                    String[] markedLines = {
                        "<C4rl> The mark is not a reward.",
                        "<C4rl> I know where you return to.",
                        "<C4rl> You opened the way. Now keep walking.",
                        "<C4rl> The Threshold recognized you. So did I.",
                        "<C4rl> Do not mistake being chosen for being safe."
                    };
                    line = markedLines[level.f_46441_.m_188503_(markedLines.length)];
                    if (level.f_46441_.m_188501_() < 0.30F) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, false, false, true));
                    }
                } else if (PlayerHorrorData.gardenRoseEncounterCompleted(player)) {
                    line = "<C4rl> You still carry what he gave you.";
                } else if (PlayerHorrorData.unsleptNights(player) >= 2) {
                    line = "<C4rl> You avoid sleep as if it changes the ending.";
                } else if (PlayerHorrorData.blocksMined(player) > PlayerHorrorData.blocksPlaced(player) + 80) {
                    line = "<C4rl> You keep digging toward home.";
                } else if (PlayerHorrorData.blocksPlaced(player) > 120) {
                    line = "<C4rl> Another imitation. More walls will not perfect it.";
                } else {
                    line = "<C4rl> Everything outside the Void is temporary.";
                }
                player.m_213846_(Component.m_237113_(line).m_130940_(ChatFormatting.WHITE));
                player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT,
                        collectorsMarked ? 1.15F : 0.7F, collectorsMarked ? 0.55F : 0.75F);
            }
        }

        // Request the time sign once, from day one on.
        if (day >= 1L && !PlayerHorrorData.dayOneTimeSignUsed(player)) {
            PlayerHorrorData.setDayOneTimeSignUsed(player);
            requestTimeSign(player);
        }

        // Lost Hope: one follow-up stalk on the first night after the first watcher.
        if (day == 1L && timeOfDay >= 13000L && timeOfDay < 23000L
                && PlayerHorrorData.firstStalkUsed(player)
                && !PlayerHorrorData.dayOneNightStalkUsed(player)
                && canStartMajorEncounter(level, player, "stalk")
                && spawnAdaptiveStalker(level, player)) {
            PlayerHorrorData.setDayOneNightStalkUsed(player);
            // This blocks other G3ry encounters for 3600 ticks after the follow-up stalk.
            G3RY_ENCOUNTER_COOLDOWN.put(player.m_20148_(), gameTime + 3600L);
            markMajorEncounter(level, player, "stalk", 1800L);
            player.m_5661_(Component.m_237113_("You feel watched.").m_130940_(ChatFormatting.DARK_GRAY), true);
        }

        // Lost Hope: three ignored lunges while indoors escalate into a base intrusion.
        if (PlayerHorrorData.ignoredLungeCount(player) >= 3
                && gameTime >= PlayerHorrorData.intrusionCooldownUntil(player)
                && isPlayerIndoors(level, player)
                && spawnBaseIntruder(level, player)) {
            // The counter resets and the 24000-tick cooldown starts only when an intruder actually
            // spawns.
            PlayerHorrorData.resetIgnoredLungeCount(player);
            PlayerHorrorData.setIntrusionCooldownUntil(player, gameTime + 24000L);
        }

        // A scheduled phantom join once from day one on; rare random ones follow below.
        if (day >= 1L && !PlayerHorrorData.g3ryJoinUsed(player)) {
            long joinAt = PlayerHorrorData.g3ryJoinAt(player);
            if (joinAt == 0L) {
                // Scheduled 2400 to 6000 ticks after the first tick on day 1 or later.
                PlayerHorrorData.setG3ryJoinAt(player, gameTime + 2400L + level.f_46441_.m_188503_(3601));
            } else if (gameTime >= joinAt) {
                triggerPhantomJoin(level, player);
                PlayerHorrorData.setG3ryJoinUsed(player);
            }
        }

        // Check the door once per second until it has been used.
        if (gameTime % 20L == 0L && !PlayerHorrorData.doorUsed(player)) {
            tryDoor(level, player);
        }

        if (day >= 1L && gameTime % 200L == 0L && level.f_46441_.m_188500_() < (double) LostHopeConfig.PHANTOM_CHAT_CHANCE.get()) {
            triggerPhantomJoin(level, player);
        }

        Long dialogueAt = PENDING_DIALOGUE.get(player.m_20148_());
        if (dialogueAt != null && gameTime >= dialogueAt) {
            // The entry is removed before sending, so each pending dialogue plays once.
            PENDING_DIALOGUE.remove(player.m_20148_());
            sendRandomDialogue(level, player);
        }

        // One scheduled render hijack per player, then rare random ones.
        if (!PlayerHorrorData.naturalRenderHijackUsed(player)) {
            long hijackAt = PlayerHorrorData.renderHijackAt(player);
            if (hijackAt == 0L) {
                // The first hijack comes 3600 to 10800 ticks after scheduling.
                PlayerHorrorData.setRenderHijackAt(player, gameTime + 3600L + level.f_46441_.m_188503_(7201));
            } else if (gameTime >= hijackAt) {
                triggerRenderHijack(player);
                PlayerHorrorData.setNaturalRenderHijackUsed(player);
            }
        } else if (gameTime % 300L == 0L && level.f_46441_.m_188500_() < (double) LostHopeConfig.RENDER_HIJACK_CHANCE.get()) {
            triggerRenderHijack(player);
        }

        // Slippery Hands: the held item occasionally slips to the ground during the first days.
        if (day <= 1L && gameTime % 40L == 0L && level.f_46441_.m_188500_() < (double) LostHopeConfig.BUTTERFINGERS_CHANCE.get()) {
            ItemStack held = player.m_21205_();
            if (!held.m_41619_()) {
                // This only fires on days 0 and 1, checked every 40 ticks, and skips empty hands.
                player.m_7197_(held.m_278832_(), false, true);
            }
        }

        // A grace period of 2400 ticks starts when this player is first seen. Floating trees and
        // blocks wait for it, but ruined chunks do not.
        long graceUntil = CORRUPTION_GRACE_UNTIL.computeIfAbsent(playerId, k -> gameTime + 2400L);

        if (day >= 1L && !PlayerHorrorData.firstStalkUsed(player)) {
            long firstStalkAt = PlayerHorrorData.firstStalkAt(player);
            if (firstStalkAt > 0L && gameTime >= firstStalkAt) {
                spawnPostJoinWatcher(level, player);
                PlayerHorrorData.setFirstStalkUsed(player);
                // The first watcher holds off further G3ry encounters for 8400 ticks.
                G3RY_ENCOUNTER_COOLDOWN.put(playerId, gameTime + 8400L);
            }
        }

        if (day >= 1L && PlayerHorrorData.firstStalkUsed(player) && gameTime % entityRollInterval == 0L) {
            // For example, day 4 with two unslept nights gives 8400 - 1200 - 900 = 6300 ticks,
            // with a floor of 3000.
            long stalkCooldown = bloodNight ? 1800L : Math.max(3000L, 8400L - day * 300L - PlayerHorrorData.unsleptNights(player) * 450L);
            // Cooldown and encounter marks are set only when the spawn succeeds, so a failed spawn
            // costs nothing but the roll.
            if (gameTime >= G3RY_ENCOUNTER_COOLDOWN.getOrDefault(playerId, 0L)
                    && canStartMajorEncounter(level, player, "stalk")
                    && level.f_46441_.m_188500_() < Math.min(0.78, (bloodNight ? 0.42 : 0.18) * threatScale)
                    && spawnSurfaceWatcher(level, player)) {
                G3RY_ENCOUNTER_COOLDOWN.put(playerId, gameTime + stalkCooldown);
                markMajorEncounter(level, player, "stalk", bloodNight ? 900L : 1800L);
                player.m_5661_(Component.m_237113_("You feel watched.").m_130940_(ChatFormatting.DARK_GRAY), true);
            }

            // The pursuit reads the same cooldown the stalk may have just set, so both cannot
            // start on the same tick.
            if (timeOfDay >= 13000L && timeOfDay < 23000L
                    && gameTime >= G3RY_ENCOUNTER_COOLDOWN.getOrDefault(playerId, 0L)
                    && canStartMajorEncounter(level, player, "pursuit")
                    && level.f_46441_.m_188500_() < Math.min(0.62, (bloodNight ? 0.30 : 0.10) * threatScale)
                    && spawnNightPursuer(level, player)) {
                G3RY_ENCOUNTER_COOLDOWN.put(playerId, gameTime + (bloodNight ? 2100L : 6000L));
                markMajorEncounter(level, player, "pursuit", bloodNight ? 1200L : 2400L);
            }
        }

        if (gameTime % 1200L == 0L) {
            if (gameTime >= graceUntil && gameTime >= FLOATING_TREE_COOLDOWN.getOrDefault(playerId, 0L) && level.f_46441_.m_188500_() < 0.01D) {
                spawnFloatingTreeAtDistance(level, player, 50.0D);
                FLOATING_TREE_COOLDOWN.put(playerId, gameTime + 36000L);
                LOGGER.info("[Lost Hope] Natural floating tree triggered for {}", player.m_36316_().getName());
            }
            // The distance is 90 to 160 blocks.
            if (gameTime >= RUINED_CHUNK_COOLDOWN.getOrDefault(playerId, 0L) && level.f_46441_.m_188500_() < 0.02D && scheduleRuinedChunkAtDistance(level, player, 90.0D + level.f_46441_.m_188503_(71))) {
                RUINED_CHUNK_COOLDOWN.put(playerId, gameTime + 54000L);
                LOGGER.info("[Lost Hope] Natural ruined chunk scheduled for {}", player.m_36316_().getName());
            }
            if (gameTime >= graceUntil && gameTime >= FLOATING_BLOCK_COOLDOWN.getOrDefault(playerId, 0L) && level.f_46441_.m_188500_() < 0.02D) {
                spawnFloatingBlock(level, player);
                FLOATING_BLOCK_COOLDOWN.put(playerId, gameTime + 24000L);
                LOGGER.info("[Lost Hope] Natural floating block triggered for {}", player.m_36316_().getName());
            }
            if (level.f_46441_.m_188500_() < 0.0007D) {
                requestTimeSign(player);
            }
        }


        // Lost Hope: rare cave watcher encounters while underground.
        if (day >= 1L && PlayerHorrorData.firstStalkUsed(player) && gameTime % 200L == 0L && isUnderground(level, player)) {
            long cooldown = G3RY_ENCOUNTER_COOLDOWN.getOrDefault(player.m_20148_(), 0L);
            if (gameTime >= cooldown && canStartMajorEncounter(level, player, "cave") && level.f_46441_.m_188500_() < Math.min(0.35, 0.08 * threatScale) && spawnCaveWatcher(level, player)) {
                G3RY_ENCOUNTER_COOLDOWN.put(player.m_20148_(), gameTime + 8400L);
                markMajorEncounter(level, player, "cave", 1800L);
                player.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.4F, 0.72F);
                player.m_5661_(Component.m_237113_("Something moved behind you.").m_130940_(ChatFormatting.DARK_GRAY), true);
            }
        }

        if (!PlayerHorrorData.g3ryUsed(player)) {
            long scheduled = PlayerHorrorData.g3ryTick(player);
            // The schedule is only created during day time 24000 to 47999. It is stored as an
            // absolute day time of 26400 to 31200 and compared to dayTime, not gameTime.
            if (scheduled == 0L && dayTime >= 24000L && dayTime < 48000L) {
                long delay = 2400L + level.f_46441_.m_188503_(4801);
                PlayerHorrorData.setG3ryTick(player, 24000L + delay);
                scheduled = 24000L + delay;
            }
            // Even when due, this waits for the shared encounter cooldown.
            if (scheduled > 0L && dayTime >= scheduled && gameTime >= G3RY_ENCOUNTER_COOLDOWN.getOrDefault(player.m_20148_(), 0L)) {
                spawnG3ry(level, player, false);
            }
        }

        // The White Void portal in the Overworld is relocated when it is missing
        // or when its relocation time has come.
        if (level.m_46472_() == Level.f_46428_ && day <= 1000L && dayTime >= 13000L && !PlayerHorrorData.voidPortalUsed(player)) {
            BlockPos old = PlayerHorrorData.voidPortalPosition(player);
            boolean portalActuallyExists = old != null
                    && level.m_46805_(old)
                    && level.m_8055_(old).m_60713_(ModBlocks.WHITE_VOID.get());
            long nextRelocateAt = PlayerHorrorData.voidPortalNextRelocateAt(player);
            // A relocation time of zero counts as due, as does a stored position that fails the
            // level check or no longer holds the White Void block.
            if (!portalActuallyExists || nextRelocateAt == 0L || gameTime >= nextRelocateAt) {
                relocateVoidPortal(level, player);
            }
        }


    }
}
