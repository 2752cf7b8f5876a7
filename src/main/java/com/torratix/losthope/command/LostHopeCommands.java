/*
 * Builds the server command tree under the "losthope" root and routes each leaf to a handler that
 * acts on one or more players. Most of the trigger branch reuses event(), which gives each event
 * one executor for the command's own player and another for a "targets" selector, both ending in
 * triggerForTargets and CommonEvents.triggerEvent. The structure, photo and hostile branches are
 * built by loops over fixed name lists in the same two-executor shape. Summon, g3ryguide and debug
 * status act only on the executing player. Handlers return how many players were acted on, or 0
 * after sending a failure message.
 */
package com.torratix.losthope.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.torratix.losthope.CommonEvents;
import com.torratix.losthope.G3ryConversationSystem;
import com.torratix.losthope.G3ryEntity;
import com.torratix.losthope.ModEntities;
import com.torratix.losthope.StrangeVillagerEntity;
import com.torratix.losthope.network.ModNetwork;
import com.torratix.losthope.network.OpenTriggerMenuPacket;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Static-only holder: every member is static and the private constructor at the end stops anyone
 * creating an instance.
 */
public final class LostHopeCommands {
    /**
     * Registers the whole tree with a single dispatcher call, so every subcommand shares the one
     * requires predicate placed on the root node.
     */
    public static void register(
            CommandDispatcher<CommandSourceStack> dispatcher
    ) {
        // The m_6761_(2) check on the root gates trigger, summon, structure, g3ryguide and debug
        // alike, because a child node is only reachable once its parent's predicate passes.
        // Running "trigger" with no event name goes to showSelection, which opens a menu on the
        // client rather than firing anything. Each event name string is passed through unchanged
        // as the key for CommonEvents.triggerEvent, and sheep_stare is registered as its own
        // literal next to entity_stare. The description strings appear only in the success
        // message. Three trigger children (g3ry_photo, hostile_all and the structure root) come
        // from helper builders with their own argument shapes.
        dispatcher.register(
                Commands.m_82127_("losthope")
                        .requires(source ->
                                source.m_6761_(2)
                        )
                        .then(
                                Commands.m_82127_("trigger")
                                        .executes(
                                                context -> showSelection(
                                                        context
                                                                .getSource()
                                                )
                                        )
                                        .then(
                                                event(
                                                        "random",
                                                        "a random Lost Hope event"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "g3ry_join",
                                                        "the fake G3ry join message"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "g3ry_appear",
                                                        "the normal half-second G3ry appearance"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "g3ry_distant",
                                                        "distant G3ry, who sends you to a dimension if approached"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "sky_g3ry",
                                                        "the crosshair-triggered flying G3ry encounter"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "bed_stalker",
                                                        "the Garden bed stalker (Garden only)"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "g3ry_cave",
                                                        "a cave watcher behind the player"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "g3ry_stalk",
                                                        "adaptive indoor or outdoor stalking"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "player_mimic",
                                                        "a player-copy encounter (supports singleplayer testing)"
                                                )
                                        )
                                        .then(
                                                g3ryPhotoSelection()
                                        )
                                        .then(
                                                event(
                                                        "c0rrupt3d_cr344t10n",
                                                        "spawning C0RRUPT3D_CR344T10N in stalking mode"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "c0rrupt3d_aggression",
                                                        "forcing C0RRUPT3D_CR344T10N into aggression mode"
                                                )
                                        )
                                        .then(
                                                hostileSelection()
                                        )
                                        .then(
                                                event(
                                                        "impossible_random",
                                                        "a random one-time impossible event"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "phantom_footsteps",
                                                        "footsteps directly behind the player"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "torch_flicker",
                                                        "temporarily extinguishing one nearby torch"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "false_chest",
                                                        "a chest opening and closing where none exists"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "paranormal_random",
                                                        "a random paranormal chat message"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "paranormal_em_eerf",
                                                        "the reversed free_me message and cave sound"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "paranormal_behind",
                                                        "Behind You :) plus a behind-player apparition"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "silence",
                                                        "thirty seconds of complete game-audio silence"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "ruined_chunk",
                                                        "an empty void chunk nearby"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "render_distance",
                                                        "the 2-chunk render-distance hijack"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "butterfingers",
                                                        "dropping the held main-hand item"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "door",
                                                        "opening a nearby closed door"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "white_void",
                                                        "spawning or relocating the White Void portal"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "lost_hope",
                                                        "teleporting to the Lost_Hope dimension"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "garden",
                                                        "teleporting to the Garden dimension"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "corrupted_garden",
                                                        "teleporting to the inverted Garden dimension"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "noclip",
                                                        "forcing the rare wall no-clip transition into the wooden labyrinth"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "house_between_doors",
                                                        "teleporting to the infinite wooden labyrinth"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "house_sting",
                                                        "playing the House Between Doors early ambient sting"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "locked_house",
                                                        "generating and guiding you to the Locked House"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "threshold",
                                                        "teleporting to The Threshold for testing"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "white_haven",
                                                        "teleporting to the White Haven ending room for testing"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "floating_bedrock",
                                                        "placing a temporary floating bedrock corruption"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "floating_block",
                                                        "placing a random impossible floating block"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "floating_tree",
                                                        "placing a floating tree"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "upside_down_tree",
                                                        "placing an upside-down tree"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "entity_stare",
                                                        "making every nearby mob stop and stare at you"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "sheep_stare",
                                                        "legacy alias for the nearby-mob stare event"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "animal_death",
                                                        "killing nearby animals"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "pc_name_sign",
                                                        "showing a private local PC-name or time message"
                                                )
                                        )
                                        .then(
                                                event(
                                                        "quote_sign",
                                                        "placing a sign with your last chat message"
                                                )
                                        )
                        )
                        .then(
                                Commands.m_82127_("summon")
                                        .then(
                                                Commands.m_82127_("strange_villager")
                                                        .executes(
                                                                context ->
                                                                        summonStrangeVillager(
                                                                                context.getSource()
                                                                        )
                                                        )
                                        )
                        )
                        .then(structureSelection())
                        .then(
                                Commands.m_82127_("g3ryguide")
                                        .executes(context -> showG3ryGuide(context.getSource()))
                        )
                        .then(
                                Commands.m_82127_("debug")
                                        .then(
                                                Commands.m_82127_("status")
                                                        .executes(
                                                                context ->
                                                                        showDebugStatus(
                                                                                context.getSource()
                                                                        )
                                                        )
                                        )
                        )
        );
    }

    /**
     * Builds "structure" plus one child literal per structure name, each accepting an optional
     * "targets" selector.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> structureSelection() {
        // The bare "structure" node only prints the usage hint and places nothing.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("structure")
                .executes(context -> showStructureSelection(context.getSource()));
        // The enhanced-for variable is effectively final within each iteration, so each pair of
        // lambdas captures its own structure name rather than the last one in the list. Without a
        // selector the target list holds only the executing player from m_81375_; with a selector
        // every matched player is passed.
        for (String structure : java.util.List.of(
                "strangepillar",
                "strangehome",
                "strangerestaurant",
                "weirdstructure",
                "stables"
        )) {
            root.then(
                    Commands.m_82127_(structure)
                            .executes(context -> placeStructureForTargets(
                                    context.getSource(),
                                    java.util.List.of(
                                            context.getSource()
                                                    .m_81375_()
                                    ),
                                    structure
                            ))
                            .then(
                                    Commands.m_82129_(
                                                    "targets",
                                                    EntityArgument.m_91470_()
                                            )
                                            .executes(context -> placeStructureForTargets(
                                                    context.getSource(),
                                                    EntityArgument
                                                            .m_91477_(context, "targets"),
                                                    structure
                                            ))
                            )
            );
        }
        return root;
    }

    /**
     * Returns 1 so the bare command counts as a success even though it only shows usage text.
     */
    private static int showStructureSelection(CommandSourceStack source) {
        source.m_288197_(
                () -> Component.m_237113_(
                        "Choose: /losthope structure <strangepillar|strangehome|strangerestaurant|weirdstructure|stables> "
                                + "[@s|@a|player]"
                ),
                false
        );
        return 1;
    }

    private static int placeStructureForTargets(
            CommandSourceStack source,
            Collection<ServerPlayer> targets,
            String structure
    ) {
        int successes = 0;
        for (ServerPlayer player : targets) {
            if (CommonEvents.forcePlacePoiStructure(player, structure)) {
                successes++;
            }
        }
        // The failure text always blames placement space, whatever the reason the helper returned
        // false.
        if (successes == 0) {
            source.m_81352_(Component.m_237113_(
                    "Could not find a safe empty placement area for "
                            + structure
                            + ". Move to a more open area and try again."
            ));
            return 0;
        }
        // successes is changed inside the loop, so it is copied into an effectively final local
        // the message lambda can capture.
        int count = successes;
        source.m_288197_(
                () -> Component.m_237113_(
                        "Placed "
                                + structure
                                + " for "
                                + count
                                + " player(s)."
                ),
                false
        );
        return successes;
    }

    /**
     * Prints a header, then one bullet line per entry of
     * G3ryConversationSystem.allRecognizedPhrases in the order that call yields them, then a
     * closing note. It returns 1 whatever the number of phrases, including none.
     */
    private static int showG3ryGuide(CommandSourceStack source) {
        source.m_288197_(
                () -> Component.m_237113_(
                        "G3ry conversation guide \u2014 after he joins, "
                                + "you may speak to him at any time:"
                ),
                false
        );
        // Each phrase gets its own message; the loop variable is effectively final per iteration,
        // so each supplier holds its own phrase.
        for (String phrase : G3ryConversationSystem.allRecognizedPhrases()) {
            source.m_288197_(
                    () -> Component.m_237113_("\u2022 " + phrase),
                    false
            );
        }
        source.m_288197_(
                () -> Component.m_237113_(
                        "Variations are also recognized. "
                                + "G3ry's answers are intentionally hidden."
                ),
                false
        );
        return 1;
    }

    /**
     * Builds "g3ry_photo" with one child per colour/armour key, mapping each key to the integer
     * variant handed to makePhotoPose.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> g3ryPhotoSelection() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("g3ry_photo")
                .executes(context -> showG3ryPhotoSelection(context.getSource()));
        // Map.of has no defined iteration order, so the order in which these four literals are
        // added to the node is not fixed; only the key-to-variant pairs matter.
        java.util.Map<String, Integer> variants = java.util.Map.of(
                "black", 0,
                "white", 1,
                "black_armor", 2,
                "white_armor", 3
        );
        // Each entry is captured per iteration, so the "white" node always passes 1 and
        // "black_armor" always passes 2, and so on.
        for (java.util.Map.Entry<String, Integer> entry : variants.entrySet()) {
            root.then(
                    Commands.m_82127_(entry.getKey())
                            .executes(context -> spawnPhotoG3ry(
                                    context.getSource(),
                                    java.util.List.of(
                                            context.getSource().m_81375_()
                                    ),
                                    entry.getValue()
                            ))
                            .then(
                                    Commands.m_82129_("targets", EntityArgument.m_91470_())
                                            .executes(context -> spawnPhotoG3ry(
                                                    context.getSource(),
                                                    EntityArgument.m_91477_(context, "targets"),
                                                    entry.getValue()
                                            ))
                            )
            );
        }
        return root;
    }

    /**
     * Returns 1 after the usage hint so the bare node counts as a success.
     */
    private static int showG3ryPhotoSelection(CommandSourceStack source) {
        source.m_288197_(
                () -> Component.m_237113_(
                        "Choose: /losthope trigger g3ry_photo "
                                + "<black|white|black_armor|white_armor> [@s|@a|player]"
                ),
                false
        );
        return 1;
    }

    /**
     * For each target, creates a G3ry in that player's own level, places it on the player and
     * poses it before adding it to the level, so it enters the world already posed. Players for
     * whom creation returns null are skipped and not counted. Unlike the other handlers, this one
     * always sends the success message, even when it spawned nothing. With two targets and one
     * null creation, the reply is "Spawned 1 frozen G3ry photo model(s)." and the return value is
     * 1.
     */
    private static int spawnPhotoG3ry(
            CommandSourceStack source,
            Collection<ServerPlayer> targets,
            int variant
    ) {
        int count = 0;
        for (ServerPlayer player : targets) {
            G3ryEntity entity =
                    ModEntities.G3RY.get().m_20615_(player.m_284548_());
            if (entity == null) {
                continue;
            }
            // Uses the player's exact coordinates and the player's m_146908_ value, with 0.0F as
            // the last argument.
            entity.m_7678_(
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    player.m_146908_(),
                    0.0F
            );
            // Posing happens before m_7967_, so the variant and player reference are set before
            // the level holds the entity.
            entity.makePhotoPose(player, variant);
            player.m_284548_().m_7967_(entity);
            count++;
        }
        // count changes in the loop, so an effectively final copy is taken for the message
        // supplier.
        int finalCount = count;
        source.m_288197_(
                () -> Component.m_237113_(
                        "Spawned "
                                + finalCount
                                + " frozen G3ry photo model(s). "
                                + "Move away to frame the shot."
                ),
                false
        );
        return count;
    }

    /**
     * Builds "hostile_all" with one child for each of g3ry, creation and all; the chosen word is
     * passed as a string to CommonEvents.forceSelectedHorrorAggression.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> hostileSelection() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("hostile_all")
                .executes(context -> showHostileSelection(context.getSource()));
        // The loop variable is captured per iteration, so each child's executors keep their own
        // selection word.
        for (String entity : java.util.List.of("g3ry", "creation", "all")) {
            root.then(
                    Commands.m_82127_(entity)
                            .executes(context -> triggerHostileSelection(
                                    context.getSource(),
                                    java.util.List.of(context.getSource().m_81375_()),
                                    entity
                            ))
                            .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                    .executes(context -> triggerHostileSelection(
                                            context.getSource(),
                                            EntityArgument.m_91477_(context, "targets"),
                                            entity
                                    )))
            );
        }
        return root;
    }

    /**
     * Returns 1 after printing usage so the bare node succeeds without forcing anything.
     */
    private static int showHostileSelection(CommandSourceStack source) {
        source.m_288197_(
                () -> Component.m_237113_(
                        "Choose: /losthope trigger hostile_all <g3ry|creation|all> [@s|@a|player]"
                ),
                false
        );
        return 1;
    }

    /**
     * Counts the players for whom forceSelectedHorrorAggression returned true. With no success,
     * including an empty target collection, it sends a generic failure and returns 0; otherwise it
     * reports the count and returns it.
     */
    private static int triggerHostileSelection(
            CommandSourceStack source,
            Collection<ServerPlayer> targets,
            String entity
    ) {
        int successes = 0;
        for (ServerPlayer player : targets) {
            if (CommonEvents.forceSelectedHorrorAggression(player, entity)) {
                successes++;
            }
        }
        if (successes == 0) {
            source.m_81352_(Component.m_237113_(
                    "That hostile entity selection could not be triggered."
            ));
            return 0;
        }
        // An effectively final copy of the mutated counter, so the message lambda can capture it.
        int count = successes;
        source.m_288197_(
                () -> Component.m_237113_("Forced " + entity + " aggression for " + count + " player(s)."),
                false
        );
        return successes;
    }

    /**
     * Shared builder for plain trigger events: the literal players type is the same string passed
     * to CommonEvents.triggerEvent, so renaming a command also changes the event key sent to that
     * method. The bare form targets the executing player via m_81375_, and the "targets" form
     * passes every player the selector matched.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> event(
            String name,
            String description
    ) {
        return Commands.m_82127_(name)
                .executes(context -> triggerForTargets(
                        context.getSource(),
                        java.util.List.of(context.getSource().m_81375_()),
                        name,
                        description
                ))
                .then(
                        Commands.m_82129_(
                                        "targets",
                                        EntityArgument.m_91470_()
                                )
                                .executes(context ->
                                        triggerForTargets(
                                                context.getSource(),
                                                EntityArgument
                                                        .m_91477_(context, "targets"),
                                                name,
                                                description
                                        )
                                )
                );
    }

    /**
     * Runs triggerEvent once per target and counts the true results. A count above zero gives a
     * success message with the description and returns the count. A count of zero gives a failure
     * message picked by event name and returns 0.
     */
    private static int triggerForTargets(
            CommandSourceStack source,
            Collection<ServerPlayer> targets,
            String name,
            String description
    ) {
        int successes = 0;
        Collection<ServerPlayer> actualTargets = targets;
        // Entity-spawning events only target one randomly chosen player
        if (targets.size() > 1 && java.util.Set.of("g3ry_appear", "g3ry_distant", "sky_g3ry", "g3ry_cave", "g3ry_stalk", "c0rrupt3d_cr344t10n", "c0rrupt3d_aggression").contains(name)) {
            // Copied into a list because a Collection has no index access for the random pick.
            java.util.List<ServerPlayer> list = new java.util.ArrayList<>(targets);
            // The random source is the level's f_46441_ field from the command source's m_81372_,
            // not a separate generator.
            actualTargets = java.util.List.of(list.get(source.m_81372_().f_46441_.m_188503_(list.size())));
        }
        for (ServerPlayer player : actualTargets) {
            if (
                    CommonEvents.triggerEvent(
                            player,
                            name
                    )
            ) {
                successes++;
            }
        }

        if (successes > 0) {
            // An effectively final copy of successes for the message supplier.
            int count = successes;

            source.m_288197_(
                    () -> Component.m_237113_(
                            "Triggered "
                                    + name
                                    + " for "
                                    + count
                                    + " player(s): "
                                    + description
                    ),
                    false
            );

            return successes;
        }

        // The hint comes only from the event name, not from anything triggerEvent reports back.
        // "door", "quote_sign", "bed_stalker", "g3ry_stalk" and "butterfingers" get specific
        // hints, and every other name, or a failure across all selected players, falls through to
        // the generic text.
        source.m_81352_(
                Component.m_237113_(
                        name.equals("door")
                                ? "No closed door was found near the selected player(s)."
                                : name.equals("quote_sign")
                                ? "The selected player must speak in chat first."
                                : name.equals("bed_stalker")
                                ? "The selected player must be inside Garden."
                                : name.equals("g3ry_stalk")
                                ? "No safe stalking position could be found nearby."
                                : name.equals("butterfingers")
                                ? "The selected player must hold an item."
                                : "That event could not be triggered for the selected player(s)."
                )
        );

        return 0;
    }

    /**
     * Opens the trigger menu only when the source's m_81373_ entity is a ServerPlayer. The
     * OpenTriggerMenuPacket goes on ModNetwork.CHANNEL to that one player through
     * PacketDistributor.PLAYER. Any other source, including one whose entity is null (instanceof
     * is false for null), gets a failure and 0.
     */
    private static int showSelection(
            CommandSourceStack source
    ) {
        if (
                source.m_81373_()
                        instanceof ServerPlayer player
        ) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new OpenTriggerMenuPacket()
            );

            return 1;
        }

        source.m_81352_(
                Component.m_237113_(
                        "The Lost Hope trigger menu can only "
                        + "be opened by a player."
                )
        );

        return 0;
    }

    /**
     * Requires a player source: m_81375_ is called first and its CommandSyntaxException is left to
     * propagate, which is why the method declares it.
     */
    private static int summonStrangeVillager(
            CommandSourceStack source
    ) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        StrangeVillagerEntity villager =
                ModEntities.STRANGE_VILLAGER
                        .get()
                        .m_20615_(player.m_284548_());

        // A null from entity creation ends the command with 0 and no message.
        if (villager == null) {
            return 0;
        }

        // Only the x and z parts of this vector are used, so the villager's offset is horizontal
        // and its y matches the player's.
        Vec3 look = player.m_20154_();

        // Offsets 3 times the f_82479_ and f_82481_ components, and the angle is the player's
        // m_146908_ plus 180. For example, with components 0.6 and 0, the villager lands 1.8
        // blocks along x and 0 along z. A steeper vertical look shrinks these parts and brings the
        // villager closer.
        villager.m_7678_(
                player.m_20185_() + look.f_82479_ * 3.0D,
                player.m_20186_(),
                player.m_20189_() + look.f_82481_ * 3.0D,
                player.m_146908_() + 180.0F,
                0.0F
        );

        player.m_284548_().m_7967_(villager);

        source.m_288197_(
                () -> Component.m_237113_(
                        "Summoned Strange Villager."
                ),
                false
        );

        return 1;
    }

    /**
     * Needs a player source: m_81375_ throws for anything else. The status component comes from
     * CommonEvents.debugStatus inside the message supplier, and the method always returns 1.
     */
    private static int showDebugStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        source.m_288197_(() -> CommonEvents.debugStatus(player), false);
        return 1;
    }

    /**
     * Private so the class can't be instantiated; only the static register entry point is meant to
     * be used.
     */
    private LostHopeCommands() {
    }
}
