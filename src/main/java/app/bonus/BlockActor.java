/*
 * Builds and keeps up to date the 70x70 view of one board tile: a main icon chosen from the tile's
 * features, optional chain, super chain and ice overlays, and the particle effects some icons
 * carry. The constructor and refreshFrom both run updateIcon first and the overlay updaters after
 * it. Each updater finds its child again through findIconByTag rather than through a field, so the
 * tags set here are the only link between a tile state and its actors. The remaining public
 * methods play short animations on the cell or its icon: shine, pulse, shield, fade-out, and the
 * swap and move tweens used when two cells trade places.
 */
package app.bonus;

import game.anim.FrameAnimation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import game.core.Tile;
import game.core.Tile.Feature;
import sprite.XmlSprite;

/**
 * Cell view, 70x70. Children are found by their user object tag instead of by field: "ICON_TAG"
 * marks the main icon, "CHAIN_TAG", "ICE_TAG" and "SUPER_CHAIN_TAG" mark the overlays, and
 * "EFFECT_TAG" the particle effect of a power or lit torch icon. Only
 * the first child carrying a given tag is ever found.
 */
public class BlockActor extends Group {

        public BlockActor(Tile blockTile, boolean newBlock) {
                setSize(70f, 70f);

                updateIcon(blockTile);

                // Chain takes precedence over super chain, so a tile with both only shows the
                // chain here.
                if (blockTile.chainLevel > 0) {
                        updateChain(blockTile);
                } else if (blockTile.superChainCount > 0) {
                        updateSuperChain(blockTile);
                }

                // Ice is checked on its own, so it can sit over either chain kind.
                if (blockTile.iceLevel > 0) {
                        updateIce(blockTile);
                }
                // Set after setSize so the origin lands at (35, 35); the scale tweens in swapWith
                // and moveInto then pop around the cell centre instead of a corner.
                setOrigin(Align.center);
        }

        /**
         * Adds the region named by key as the main icon, scaled by 0.7777778 (a 90-pixel region
         * becomes 70 pixels), centred horizontally and resting on the cell's bottom edge; for a
         * 63-wide result x is (70 - 63) / 2 = 3.5. If the atlas has no such region nothing is
         * added and null is returned, which leaves updateIcon with no icon.
         */
        private RegionImage createTaggedIcon(String key, boolean match) {
                TextureRegion tr = ScreenAssets.getMainIcon().findRegion(key);
                if (tr != null) {
                        RegionImage image = new RegionImage(tr, tr.getRegionWidth() * 0.7777778f, tr.getRegionHeight() * 0.7777778f);
                        image.setUserObject("ICON_TAG");
                        image.setPosition((70 - image.getWidth()) / 2f, 0);
                        addActor(image);
                        return image;
                }
                return null;
        }

        /**
         * Shows the item's '_shine' frames over the icon, only for item tiles without Type6.
         * Position is computed from the unscaled size, and the centre origin makes the 0.7777778
         * scale shrink the animation around that centred point.
         */
        public void addShine(Tile blockTile) {
                if (Tile.isItem(blockTile.getItem()) == true && blockTile.has(Feature.Type6) == false) {
                        FrameAnimation shine = new FrameAnimation(ScreenAssets.getMainIconEffect().createSprites(blockTile.getItem().toString() + "_shine"),
                                        0.085f, 1);

                        shine.setOrigin(shine.getWidth() / 2, shine.getHeight() / 2);
                        shine.setScale(0.7777778f);
                        shine.setPosition((70 - shine.getWidth()) / 2f, (70 - shine.getHeight()) / 2f);
                        addActor(shine);
                }
        }

        /**
         * Builds a short-lived burst: an 85x85 ring placed at (70 - 85) / 2 = -7.5, so it
         * overhangs the cell by 7.5 on every side and spins a full turn every 0.4 s, plus a
         * translucent bubble that grows from 0.5 to 0.9 scale over 0.7 s. The burst lasts about
         * 0.7 s, whichever group it was added to.
         */
        private Group createRewardGroup() {
                Group rewardGroup = new Group();
                RegionImage ring = new RegionImage(ScreenAssets.getDialogScreen().findRegion("win_item2"), 85, 85);
                ring.setOrigin(Align.center);
                ring.setPosition((70 - ring.getWidth()) / 2f, (70 - ring.getHeight()) / 2f);
                ring.addAction(Actions.forever(Actions.rotateBy(360f, 0.4f)));
                rewardGroup.addActor(ring);

                RegionImage bubble = new RegionImage(ScreenAssets.getMainIconEffect().findRegion("bubble_dis"));
                bubble.setOrigin(Align.center);
                bubble.setPosition((70 - bubble.getWidth()) / 2f, (70 - bubble.getHeight()) / 2f);
                bubble.setColor(1, 1, 1, 0.7f);
                bubble.setScale(0.5f);
                // The remove runs on rewardGroup, not on bubble, so the spinning ring goes away
                // together with the bubble.
                bubble.addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.9f, 0.7f),
                                Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                                rewardGroup.remove();
                                        }
                                })));
                rewardGroup.addActor(bubble);

                return rewardGroup;
        }

        /**
         * Brings one overlay in line with the tile: creates it when needed and absent, swaps its
         * region in place when needed and present (so a chain going from level 2 to 1 keeps the
         * same actor and draw order), and removes it when no longer needed. Overlays sit at (0, 0)
         * rather than centred like the main icon. A missing region means no overlay is created,
         * and an existing one keeps its old picture.
         */
        private void updateTaggedIcon(boolean needIcon, String tag, String key) {
                Actor actor = findIconByTag(tag);
                if (actor == null) {
                        if (needIcon) {
                                TextureRegion tr = ScreenAssets.getMainIcon().findRegion(key);
                                if (tr != null) {
                                        Actor image = new RegionImage(tr, tr.getRegionWidth() * 0.7777778f, tr.getRegionHeight() * 0.7777778f);
                                        image.setUserObject(tag);
                                        addActor(image);
                                }
                        }
                } else {
                        if (needIcon) {
                                TextureRegion tr = ScreenAssets.getMainIcon().findRegion(key);
                                if (tr != null)
                                        ((RegionImage) actor).applyRegionSized(tr, tr.getRegionWidth() * 0.7777778f, tr.getRegionHeight() * 0.7777778f);
                        } else {
                                actor.remove();
                        }
                }
        }

        /**
         * Squashes the icon wider then taller in a loop that never ends by itself; resetIcon stops
         * it and restores scale 1. Calling this twice stacks two loops on the same icon.
         */
        public void pulseIcon() {
                Actor icon = findIconByTag("ICON_TAG");
                if (icon != null) {
                        icon.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.12f, 1f, 0.06f), Actions.delay(0.05f), Actions.scaleTo(1f, 1.12f, 0.06f))));
                }
        }

        /**
         * Looks only at direct children, in draw order, and compares with equals, so actors inside
         * nested groups (such as the poison sprite or the reward burst) are not found. Returns
         * null when no child has the tag.
         */
        public Actor findIconByTag(String tag) {
                for (Actor actor : getChildren()) {
                        if (actor.getUserObject() != null && actor.getUserObject().equals(tag)) {
                                return actor;
                        }
                }
                return null;
        }

        /**
         * Plays the 'blocker_u' frames, minus their first frame, over the main icon. It reads the
         * icon's position, so an ICON_TAG child must already exist. Origin (0, 0) keeps the scaled
         * animation anchored at the icon's bottom-left corner, matching how createTaggedIcon
         * places icons.
         */
        public void addBlockerShield() {
                Actor icon = findIconByTag("ICON_TAG");
                Array<Sprite> frames = ScreenAssets.getMainIcon().createSprites("blocker_u");
                frames.removeIndex(0);
                FrameAnimation shield = new FrameAnimation(frames, 0.1f, 1);
                shield.setPosition(icon.getX(), icon.getY());
                shield.setOrigin(0, 0);
                shield.setScale(0.7777778f);
                addActor(shield);
        }


        public void touchIconTag() {
                Actor icon = findIconByTag("ICON_TAG");

        }

        /**
         * Fades the whole cell, overlays included, to transparent over 0.15 s and only then
         * detaches it from its parent, so the fade is visible before removal.
         */
        public void removeAfterFade() {
                addAction(Actions.sequence(Actions.alpha(0, 0.15f),
                                Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                                remove();
                                        }
                                })));
        }

        /**
         * Clears every action on the icon, not just a pulse, and sets its scale back to 1; does
         * nothing when there is no icon.
         */
        public void resetIcon() {
                Actor icon = findIconByTag("ICON_TAG");
                if (icon != null) {
                        icon.clearActions();
                        icon.setScale(1, 1);
                }
        }


        /**
         * Animates a swap that returns: this cell pops larger while moving onto the other's spot
         * as the other shrinks on its way to this one's, then both travel back with the scale
         * pulses reversed, 0.4 s in all. Positions and z-indices are captured up front because the
         * tweens change both. The caller's action runs at the end of this cell's sequence; the
         * other cell finishes by restoring both starting positions and its own z-index.
         */
        public void swapWith(final BlockActor other, RunnableAction action) {
                float fromX = getX();
                float fromY = getY();
                float toX = other.getX();
                float toY = other.getY();

                final int fromIndex = getZIndex();
                final int toIndex = other.getZIndex();

                // Brought to the front so this cell is drawn over the other one on the outbound
                // leg.
                toFront();
                // scaleBy is relative, so within each 0.2 s leg this cell goes 1 → 1.4 → 1 and the
                // other 1 → 0.6 → 1, ending where they started.
                addAction(Actions.sequence(
                                Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(toX, toY, 0.2f)),
                                Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                                // Halfway, this cell drops back to its old depth and
                                                // the other comes to the front, so the two trade
                                                // which one is drawn on top for the return leg.
                                                setZIndex(fromIndex);
                                        }
                                }),
                                Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), Actions.moveTo(fromX, fromY, 0.2f)),
                                action));
                other.addAction(Actions.sequence(
                                Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), Actions.moveTo(fromX, fromY, 0.2f)),
                                Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                                other.toFront();
                                        }
                                }),
                                Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), Actions.moveTo(toX, toY, 0.2f)),
                                Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                                // Both cells are set to their starting coordinates
                                                // explicitly, so the end state does not depend on
                                                // which of the two action sequences finishes last.
                                                other.setZIndex(toIndex);
                                                other.setPosition(toX, toY);
                                                setPosition(fromX, fromY);
                                        }
                                })));
        }

        /**
         * One-way form of swapWith: this cell pops while moving onto the other's position and the
         * other shrinks while moving onto this one's, both in 0.2 s, and the caller's action runs
         * when this cell arrives. Nothing moves back and z-indices are not restored, so this cell
         * stays in front after toFront.
         */
        public void moveInto(final BlockActor other, RunnableAction action) {
                float fromX = getX();
                float fromY = getY();
                float toX = other.getX();
                float toY = other.getY();

                toFront();
                addAction(Actions.sequence(
                                Actions.parallel(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)),
                                                Actions.moveTo(toX, toY, 0.2f)),
                                action));
                other.addAction(Actions.sequence(
                                Actions.parallel(Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)),
                                                Actions.moveTo(fromX, fromY, 0.2f))));
        }


        /**
         * Same update order as the constructor: icon, then chain or super chain, then ice. An
         * overlay whose level or count has dropped to zero is removed.
         */
        public void refreshFrom(Tile tile) {
                updateIcon(tile);
                // updateChain also removes the chain overlay when the level has dropped to zero.
                updateChain(tile);
                // Checking for an existing overlay lets a count that fell to zero still reach
                // updateSuperChain and be removed, while a tile that never had one is skipped,
                // since updateSuperChain would otherwise create an overlay showing 0.
                if (tile.chainLevel <= 0 && (tile.superChainCount > 0 || findIconByTag("SUPER_CHAIN_TAG") != null)) {
                        updateSuperChain(tile);
                }

                updateIce(tile);
        }

        /**
         * The region is 'chain' plus the level, e.g. level 2 reads 'chain2'; at level 0 or below
         * the overlay is removed.
         */
        public void updateChain(Tile blockTile) {
                updateTaggedIcon(blockTile.chainLevel > 0, "CHAIN_TAG", "chain" + blockTile.chainLevel);
        }

        /**
         * Same scheme as updateChain with 'ice' regions, e.g. level 1 reads 'ice1'.
         */
        public void updateIce(Tile blockTile) {
                updateTaggedIcon(blockTile.iceLevel > 0, "ICE_TAG", "ice" + blockTile.iceLevel);
        }

        /**
         * Rebuilds the main icon on each call, except for mummy flip, spider, pyramid and big
         * pyramid icons, which are kept; the last block then calls updateFlip, setLevel or
         * updateDoor on the first three, casting the kept actor to the type built for that
         * feature. Branch order sets precedence: toxic special blocker, then any blocker level
         * above zero, then icon_special, then items, then the remaining single-feature icons. A
         * tile matching none of them ends up with no icon.
         */
        public void updateIcon(Tile blockTile) {
                Actor actor = findIconByTag("ICON_TAG");

                if (actor != null && blockTile.has(Feature.FlipOn) == false
                                && blockTile.has(Feature.Spider) == false
                                && blockTile.has(Feature.Pyramid) == false
                                && blockTile.has(Feature.BigPyramid) == false) {
                        actor.remove();
                        actor = null;
                }
                // A rebuilt or cleared icon takes its particle effect with it.
                if (actor == null) {
                        Actor oldEffect = findIconByTag("EFFECT_TAG");
                        if (oldEffect != null) {
                                oldEffect.remove();
                        }
                }

                // Empty, hole and removed tiles stop here with no new icon; a kept icon of the
                // four kinds above is left in place in that case.
                if (blockTile.isEmpty() || blockTile.has(Feature.Hole) || blockTile.isRemoved()) {
                        return;
                }

                if (actor == null) {
                        // The toxic blocker image grows from scale 0 to 1 over 0.3 s, and only
                        // then is the poison sprite added to the same group at (35, 30).
                        if (blockTile.has(Feature.ToxicBlockerSpecial)) {
                                Group group = new Group();
                                actor = group;
                                actor.setUserObject("ICON_TAG");
                                addActor(actor);

                                TextureRegion tr = ScreenAssets.getMainIcon().findRegion("blocker_special");
                                Actor image = new RegionImage(tr, tr.getRegionWidth() * 0.7777778f, tr.getRegionHeight() * 0.7777778f);
                                image.setPosition((70 - image.getWidth()) / 2, 0);
                                image.setOrigin(Align.center);
                                image.setScale(0);

                                image.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.3f), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                                XmlSprite poison = UiFactory.createSpriteWith("poison", ScreenAssets.getMainIconEffect());
                                                poison.setPosition(35,30);
                                                poison.setScale(0.5f);
                                                group.addActor(poison);
                                        }
                                })));

                                group.addActor(image);
                        } else if (blockTile.blockerLevel > 0) {
                                if (blockTile.has(Feature.Box)) {
                                        actor = createTaggedIcon("Box", true);
                                } else if (blockTile.has(Feature.BigLocker)) {
                                        actor = new GoldLockerView();
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else if (blockTile.has(Feature.Skeleton)) {
                                        actor = new SkeletonActor();
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else if (blockTile.has(Feature.Pyramid)) {
                                        actor = new PyramidActor();
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else if (blockTile.has(Feature.BigPyramid)) {
                                        actor = new PyramidView();
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else if (blockTile.has(Feature.ColorLocker)) {
                                        // ColorBlockerActor is 140x140, twice the cell, and is
                                        // added at the cell's origin, so it extends past the
                                        // cell's top and right edges.
                                        actor = new ColorBlockerActor(blockTile);
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else if (blockTile.has(Feature.Boat)) {
                                        actor = new BoatActor(blockTile);
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else if (blockTile.has(Feature.SLocker)) {
                                        // The SLocker image is offset to (-8, -5) inside a
                                        // cell-sized group, so it overhangs the bottom-left edges;
                                        // its region is 'sLocker_' plus the tile's sLockerType.
                                        Group group = new Group();
                                        group.setSize(70f, 70f);
                                        actor = group;
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);

                                        TextureRegion sLockerTexture = ScreenAssets.getMainIcon().findRegion("sLocker_" + blockTile.sLockerType);
                                        Actor image = new RegionImage(sLockerTexture, sLockerTexture.getRegionWidth() * 0.7777778f, sLockerTexture.getRegionHeight() * 0.7777778f);
                                        image.setPosition(-8, -5);
                                        group.addActor(image);
                                } else if (blockTile.has(Feature.BigSLocker)) {
                                        actor = new AmuletView(blockTile);
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else {
                                        actor = createTaggedIcon("blocker" + blockTile.blockerLevel, false);
                                }
                        } else if (blockTile.has(Feature.icon_special)) {
                                Group group = new Group();
                                actor = group;
                                actor.setUserObject("ICON_TAG");
                                addActor(actor);

                                FrameAnimation animation = new FrameAnimation(ScreenAssets.getMainIcon().createSprites("icon_special"), 0.2f);
                                animation.setOrigin(0, 0);
                                animation.setScale(0.7777778f);
                                group.addActor(animation);

                                EffectActor effect = new EffectActor("effects/icon_special_bg.xml", ScreenAssets.getMainIconEffect());
                                effect.setPosition(0, 0);
                                group.addActor(effect);
                                effect.start();

                        } else if (Tile.isItem(blockTile.getItem())) {
                                // With showLabel the item is shown as a label and no other item
                                // art is built.
                                if (blockTile.showLabel) {
                                        actor = new LabelActor(blockTile);
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else {
                                        // Types 4 and 5 get a burst, the '_boom' image and a
                                        // particle effect in one group; other types above 1 use
                                        // SpecialItemActor with the burst inserted at index 0 so
                                        // it draws behind the item.
                                        if (blockTile.specialType > 1) {
                                                if (blockTile.specialType == 4 || blockTile.specialType == 5) {
                                                        Group group = new Group();
                                                        actor = group;
                                                        actor.setUserObject("ICON_TAG");
                                                        addActor(actor);

                                                        group.addActor(createRewardGroup());

                                                        group.addActor(new RegionImage(ScreenAssets.getMainIcon().findRegion(blockTile.getItem().toString() + "_boom"), 70, 70));

                                                        EffectActor effect = new EffectActor("effects/point_boom.xml", ScreenAssets.getMainIconEffect());
                                                        effect.setPosition(56, 64);
                                                        group.addActor(effect);
                                                        effect.start();

                                                        // Size and centre origin make the endless squeeze to
                                                        // 0.95 width and back, one round every 2.4 s, happen
                                                        // around the cell centre.
                                                        actor.setSize(70, 70);
                                                        actor.setOrigin(Align.center);
                                                        actor.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.95f, 1f, 1.2f), Actions.scaleTo(1, 1, 1.2f))));
                                                } else {
                                                        SpecialItemActor specialItem = new SpecialItemActor(blockTile);
                                                        actor = specialItem;
                                                        specialItem.addActorAt(0, createRewardGroup());

                                                        actor.setUserObject("ICON_TAG");
                                                        addActor(actor);

                                                }
                                        } else {
                                                // Plain items: the coin variant groups the 70x70
                                                // item image with a coin sprite at (20, 23) drawn at
                                                // 0.8 scale; otherwise the item image alone becomes
                                                // the icon.
                                                if (blockTile.hasCoin) {
                                                        Group group = new Group();
                                                        actor = group;
                                                        actor.setUserObject("ICON_TAG");
                                                        addActor(actor);
                                                        actor.setSize(70, 70);
                                                        actor.setOrigin(Align.center);
                                                        // Block icon
                                                        group.addActor(new RegionImage(ScreenAssets.getMainIcon().findRegion(blockTile.getItem().toString()), 70, 70));

                                                        XmlSprite coin = UiFactory.createSpriteWith("coin",ScreenAssets.getMainIconEffect());
                                                        coin.setOrigin(Align.center);
                                                        coin.setScale(0.8f);
                                                        coin.setPosition(20,23);
                                                        group.addActor(coin);
                                                } else {
                                                        actor = new RegionImage(ScreenAssets.getMainIcon().findRegion(blockTile.getItem().toString()), 70, 70);
                                                        actor.setUserObject("ICON_TAG");
                                                        addActor(actor);
                                                }

                                        }
                                }
                        } else {
                                // Power and Power2 insert their effect at child index 0 and tag it
                                // EFFECT_TAG, so it draws under the icon and the overlays and goes
                                // away with the icon in the cleanup above.
                                if (blockTile.has(Feature.Power)) {
                                        actor = createTaggedIcon("power", true);

                                        EffectActor effect = new EffectActor("effects/special_bg.xml", ScreenAssets.getMainIconEffect());
                                        effect.setUserObject("EFFECT_TAG");
                                        addActorAt(0, effect);
                                        effect.start();
                                } else if (blockTile.has(Feature.Power2)) {
                                        actor = createTaggedIcon("power2", true);

                                        EffectActor effect = new EffectActor("effects/special_bg.xml", ScreenAssets.getMainIconEffect());
                                        effect.setUserObject("EFFECT_TAG");
                                        addActorAt(0, effect);
                                        effect.start();
                                } else if (blockTile.has(Feature.Bullet)) {
                                        actor = createTaggedIcon("bullet", true);
                                } else if (blockTile.has(Feature.Golden)) {
                                        actor = createTaggedIcon("golden", true);
                                } else if (blockTile.has(Feature.Torch)) {
                                        actor = createTaggedIcon("Torch_off", true);
                                } else if (blockTile.has(Feature.TorchOn)) {
                                        actor = createTaggedIcon("Torch_on", true);
                                        // Add effects
                                        EffectActor effect = new EffectActor("effects/torch_fire.xml", ScreenAssets.getDialogScreen());
                                        effect.setUserObject("EFFECT_TAG");
                                        effect.setPosition(35, 20);
                                        addActor(effect);
                                        effect.start();
                                } else if (blockTile.has(Feature.LockerU)) {
                                        actor = createTaggedIcon("blocker_u", true);
                                } else if (blockTile.has(Feature.FlipOn)) {
                                        // Mummy flip and spider actors built here are kept by
                                        // later calls, which update them instead of building new
                                        // ones.
                                        actor = new MummyFlipActor(blockTile);
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                } else if (blockTile.has(Feature.Spider)) {
                                        actor = new SpiderActor(blockTile);
                                        actor.setUserObject("ICON_TAG");
                                        addActor(actor);
                                }

                        }


                        // A new icon is added after any existing overlays, so it is sent to the
                        // back to sit under chain and ice. Power, Power2 and label icons are left
                        // where they are, which keeps the Power effect at index 0 beneath its
                        // icon.
                        if (actor != null
                                        && blockTile.has(Feature.Power) == false
                                        && blockTile.has(Feature.Power2) == false
                                        && blockTile.showLabel == false) {
                                actor.toBack();
                        }

                        return;
                }

                // need update
                if (blockTile.has(Feature.FlipOn)) {
                        ((MummyFlipActor) actor).updateFlip(blockTile);
                } else if (blockTile.has(Feature.Pyramid)) {
                        ((PyramidActor) actor).setLevel(blockTile.blockerLevel);
                } else if (blockTile.has(Feature.Spider)) {
                        ((SpiderActor) actor).updateDoor(blockTile);
                }
        }

        /**
         * When absent, creates the overlay with the tile's current count, whatever that count is;
         * when present, shows the new number first and removes the overlay if the count is zero or
         * below.
         */
        public void updateSuperChain(Tile blockTile) {
                Actor actor = findIconByTag("SUPER_CHAIN_TAG");
                if (actor == null) {
                        Actor chainLabel = new SuperChainActor(blockTile);
                        chainLabel.setUserObject("SUPER_CHAIN_TAG");
                        addActor(chainLabel);
                } else {
                        ((SuperChainActor) actor).setChainCount(blockTile.superChainCount);

                        if (blockTile.superChainCount <= 0) {
                                actor.remove();
                        }
                }

        }
}
