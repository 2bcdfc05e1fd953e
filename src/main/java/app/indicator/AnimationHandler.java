/*
 * Drives the page-indicator animation chosen in the shared IndicatorOptions. basic() and
 * interactive() set the mode and then call playAnimation, which dispatches on the animation type
 * to one play method. Each play method reads colours, radius, positions or duration from the
 * options and builds an Animator2 through the provider. It then either seeks that animator to the
 * stored progress or starts it, and records it as currentAnimator so end() can stop it. Moving
 * animations turn positions into coordinates with CoordinateUtils.
 */
package app.indicator;

import androidx.annotation.NonNull;

import app.animation.AnimationType;
import app.animation.Animator2;
import app.tracking.data.IndicatorOptions;
import app.tracking.data.Orientation;
import app.utils.CoordinateUtils;

public class AnimationHandler {

    /**
     * Factory for the animators, built with the same listener as this handler so every animator
     * reports to it.
     */
    public AnimatorProvider animatorProvider;
    public IndicatorOptions indicatorOptions;
    /**
     * The last animator a play method created, which end() acts on; the NONE type and unlisted
     * types leave it unchanged.
     */
    public Animator2 currentAnimator;

    /**
     * Set only by basic() and interactive(), this picks between seeking to progress and starting
     * the animator. It is separate from the options' own interactive flag, which decides the
     * positions used.
     */
    public boolean interactive;
    public float progress;
    public AnimatorProvider.AnimationListener listener;

    public AnimationHandler(@NonNull IndicatorOptions indicatorOptions, @NonNull AnimatorProvider.AnimationListener listener) {
        this.animatorProvider = new AnimatorProvider(listener);
        this.listener = listener;
        this.indicatorOptions = indicatorOptions;
    }

    /**
     * NONE sends a null value to the listener without creating an animator, and an unlisted type
     * does nothing at all.
     */
    public final void playAnimation() {
        AnimationType animationType = indicatorOptions.getAnimationType();

        switch (animationType) {
            case NONE:
                listener.onValueUpdated(null);
                break;

            case COLOR:
                playColorAnimation();
                break;

            case SCALE:
                playScaleAnimation();
                break;

            case WORM:
                playWormAnimation();
                break;

            case FILL:
                playFillAnimation();
                break;

            case SLIDE:
                playSlideAnimation();
                break;

            case THIN_WORM:
                playThinWormAnimation();
                break;

            case DROP:
                playDropAnimation();
                break;

            case SWAP:
                playSwapAnimation();
                break;

            case SCALE_DOWN:
                playScaleDownAnimation();
                break;

            default:
                break;
        }
    }

    /**
     * Animates from the unselected colour to the selected colour. Every play method ends the same
     * way: it seeks when interactive, otherwise starts, and then records the animator.
     */
    public final void playColorAnimation() {
        int selectedColor = indicatorOptions.getSelectedColor();
        int unselectedColor = indicatorOptions.getUnselectedColor();
        long duration = indicatorOptions.getAnimationDuration();

        Animator2 colorAnimator = animatorProvider
                .color().with(unselectedColor, selectedColor)
                .duration(duration);

        if (interactive) {
            colorAnimator.progress(progress);
        } else {
            colorAnimator.start();
        }

        currentAnimator = colorAnimator;
    }

    /**
     * Runs the current type as a normal start rather than a seek, and resets progress to 0.
     */
    public void basic() {
        interactive = false;
        progress = 0;

        playAnimation();
    }

    /**
     * Does nothing until some play method has recorded an animator.
     */
    public void end() {
        if (currentAnimator != null) {
            currentAnimator.end();
        }
    }

    /**
     * Seeks the current type's animation to the given value instead of starting it; the value is
     * passed to Animator2.progress unchanged.
     */
    public void interactive(float progress) {
        interactive = true;
        this.progress = progress;
        playAnimation();
    }

    /**
     * With interactive options the indicator moves from the selected position to the selecting
     * one; otherwise it moves from the last selected position to the selected one.
     */
    public final void playDropAnimation() {
        int fromPosition = indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectedPosition() :
                indicatorOptions.getLastSelectedPosition();

        int toPosition = indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectingPosition() :
                indicatorOptions.getSelectedPosition();

        int fromCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, fromPosition);
        int toCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, toPosition);

        boolean isHorizontal = indicatorOptions.getOrientation() == Orientation.HORIZONTAL;

        // Base on the cross axis: the top padding for horizontal layouts and the left padding
        // otherwise.
        int coordinate = isHorizontal ? indicatorOptions.getPaddingTop() : indicatorOptions.getPaddingLeft();
        int height = indicatorOptions.getRadius();

        long animationDuration = indicatorOptions.getAnimationDuration();

        // The radius is the height unit here: with radius 6 and a base of 10, the extra arguments
        // are 28, 16 and 6.
        Animator2 anim = animatorProvider.drop().duration(animationDuration)
                .with(fromCoordinate, toCoordinate,
                        (height * 3) + coordinate,
                        coordinate + height,
                        height);

        if (interactive) {
            anim.progress(progress);
        } else {
            anim.start();
        }

        currentAnimator = anim;
    }

    /**
     * The colours are passed unselected first and then selected, followed by the radius and the
     * stroke width.
     */
    public final void playFillAnimation() {
        int colorFrom = indicatorOptions.getSelectedColor();
        int color = indicatorOptions.getUnselectedColor();
        int radius = indicatorOptions.getRadius();
        int stroke = indicatorOptions.getStroke();
        long animationDuration = indicatorOptions.getAnimationDuration();

        Animator2 animator = animatorProvider.fill().with(color, colorFrom, radius, stroke).duration(animationDuration);

        if (interactive) {
            animator.progress(progress);
        } else {
            animator.start();
        }

        currentAnimator = animator;
    }

    /**
     * Uses the same argument layout as scale down: unselected colour, selected colour, radius and
     * the options' scale factor.
     */
    public final void playScaleAnimation() {
        int colorFrom = indicatorOptions.getSelectedColor();
        int colorTo = indicatorOptions.getUnselectedColor();
        int radius = indicatorOptions.getRadius();
        float scaleFactor = indicatorOptions.getScaleFactor();
        long duration = indicatorOptions.getAnimationDuration();

        Animator2 scaleAnimator = animatorProvider
                .scale().with(colorTo, colorFrom, radius, scaleFactor)
                .duration(duration);

        if (interactive) {
            scaleAnimator.progress(progress);
        } else {
            scaleAnimator.start();
        }

        currentAnimator = scaleAnimator;
    }

    public final void playScaleDownAnimation() {
        int colorFrom = indicatorOptions.getSelectedColor();
        int colorTo = indicatorOptions.getUnselectedColor();
        int radius = indicatorOptions.getRadius();
        float scaleFactor = indicatorOptions.getScaleFactor();
        long duration = indicatorOptions.getAnimationDuration();

        Animator2 scaleAnimator = animatorProvider.scaleDown().with(colorTo, colorFrom, radius, scaleFactor).duration(duration);

        if (interactive) {
            scaleAnimator.progress(progress);
        } else {
            scaleAnimator.start();
        }

        currentAnimator = scaleAnimator;
    }

    /**
     * Uses the same position choice as the other moving types, written with negated conditions.
     */
    public final void playSlideAnimation() {
        int fromPosition = !indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getLastSelectedPosition() :
                indicatorOptions.getSelectedPosition();

        int toPosition = !indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectedPosition() :
                indicatorOptions.getSelectingPosition();

        int fromCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, fromPosition);
        int toCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, toPosition);
        long duration = indicatorOptions.getAnimationDuration();

        Animator2 slideAnimator = animatorProvider
                .slide().with(fromCoordinate, toCoordinate)
                .duration(duration);

        if (interactive) {
            slideAnimator.progress(progress);
        } else {
            slideAnimator.start();
        }

        currentAnimator = slideAnimator;
    }

    public final void playSwapAnimation() {
        int fromPosition = indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectedPosition() :
                indicatorOptions.getLastSelectedPosition();

        int toPosition = indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectingPosition() :
                indicatorOptions.getSelectedPosition();

        int fromCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, fromPosition);
        int toCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, toPosition);
        long duration = indicatorOptions.getAnimationDuration();

        Animator2 anim = animatorProvider.swap().with(fromCoordinate, toCoordinate).duration(duration);

        if (interactive) {
            anim.progress(progress);
        } else {
            anim.start();
        }

        currentAnimator = anim;
    }

    public final void playThinWormAnimation() {
        int fromPosition = indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectedPosition() :
                indicatorOptions.getLastSelectedPosition();

        int toPosition = indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectingPosition() :
                indicatorOptions.getSelectedPosition();

        int fromCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, fromPosition);
        int toCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, toPosition);

        // Direction flag: moving from position 1 to 3 gives true, while moving from 3 to 1, or
        // between equal positions, gives false.
        boolean isRightSide = toPosition > fromPosition;

        int radius = indicatorOptions.getRadius();

        long duration = indicatorOptions.getAnimationDuration();

        Animator2 wormAnimator = animatorProvider.thinWorm().with(fromCoordinate, toCoordinate, radius, isRightSide).duration(duration);

        if (interactive) {
            wormAnimator.progress(progress);
        } else {
            wormAnimator.start();
        }

        currentAnimator = wormAnimator;
    }

    /**
     * Takes the same inputs as the thin worm; only the kind of animator taken from the provider
     * differs.
     */
    public final void playWormAnimation() {
        int fromPosition = indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectedPosition() :
                indicatorOptions.getLastSelectedPosition();

        int toPosition = indicatorOptions.isInteractiveAnimation() ?
                indicatorOptions.getSelectingPosition() :
                indicatorOptions.getSelectedPosition();

        int fromCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, fromPosition);
        int toCoordinate = CoordinateUtils.getCoordinate(indicatorOptions, toPosition);

        boolean isRightSide = toPosition > fromPosition;

        int radius = indicatorOptions.getRadius();

        long duration = indicatorOptions.getAnimationDuration();
        Animator2 wormAnimator = animatorProvider.worm().with(fromCoordinate, toCoordinate, radius, isRightSide).duration(duration);

        if (interactive) {
            wormAnimator.progress(progress);
        } else {
            wormAnimator.start();
        }

        currentAnimator = wormAnimator;
    }
}
