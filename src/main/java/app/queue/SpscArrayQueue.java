/*
 * Bounded FIFO that keeps elements in its own atomic array sized to a power of two, where a null
 * slot means free. offer writes a slot and then advances producerIndex; poll advances
 * consumerIndex and then nulls the slot, both with ordered lazySet writes. offer may run on only
 * one thread and poll on only one other, because producerLimit is a plain field and neither index
 * uses compare-and-set.
 */
package app.queue;

import basequeue.Queue2;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import mathutil.MathUtils;

/**
 * Single-producer single-consumer queue backed by an array.
 *
 * @param <E> the element type
 */
public final class SpscArrayQueue<E> extends AtomicReferenceArray<E> implements Queue2<E>
{
    /**
     * Upper bound for lookAheadStep, read from a system property with 4096 as the default.
     */
    public static final Integer maxLookAheadStep = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    public final int lookAheadStep;
    public final int mask;
    public final AtomicLong producerIndex;
    public final AtomicLong consumerIndex;
    /**
     * Index below which the producer knows slots are free; it starts at 0, so the first offer
     * always looks ahead.
     */
    public long producerLimit;

    public SpscArrayQueue(int capacity)
    {
        super(MathUtils.roundToPowerOfTwo(capacity));
        this.producerIndex = new AtomicLong();
        this.consumerIndex = new AtomicLong();
        // Capacity 10 rounds up to 16 slots and mask 15, so index 37 lands in slot 37 & 15 = 5,
        // while lookAheadStep uses the unrounded 10 / 4 = 2.
        this.mask = length() - 1;
        this.lookAheadStep = Math.min(capacity / 4, maxLookAheadStep);
    }

    public int elementIndex(long index)
    {
        return (int) (index & (long) this.mask);
    }

    public int maskIndex(long index, int mask)
    {
        return (int) (index & (long) mask);
    }

    public E readElement(int index)
    {
        return this.get(index);
    }

    public void clear()
    {
        while (this.poll() != null || !isEmpty())
        {
            ;
        }
    }

    public void setConsumerIndex(long index)
    {
        consumerIndex.lazySet(index);
    }

    public void setElement(int index, E element)
    {
        lazySet(index, element);
    }

    public void setProducerIndex(long index)
    {
        producerIndex.lazySet(index);
    }

    @Override
    public boolean isEmpty()
    {
        return producerIndex.get() == this.consumerIndex.get();
    }

    @Override
    public boolean offer(E e)
    {
        if (e == null)
        {
            throw new NullPointerException("Null is not a valid element");
        }
        final int mask = this.mask;
        final long pIndex = this.producerIndex.get();
        int wrapPoint = maskIndex(pIndex, mask);
        // With 16 slots and step 4 at pIndex 0, a free slot 4 sets producerLimit to 4, so offers
        // at indices 1 to 3 skip this check. If slot 4 is taken, only the current slot is checked,
        // and an occupied one means full.
        if (pIndex >= producerLimit)
        {
            final int lookAheadStep = this.lookAheadStep;
            final int lookAheadElement = maskIndex(pIndex + lookAheadStep, mask);
            if (readElement(lookAheadElement) == null)
            { // null == no element at that
                // position
                producerLimit = pIndex + lookAheadStep;
            }
            else
            {
                if (readElement(wrapPoint) != null)
                {
                    return false;
                }
            }
        }
        setElement(wrapPoint, e);
        setProducerIndex(pIndex + 1);
        return true;
    }

    @Override
    public E poll()
    {
        long consumerIndex = this.consumerIndex.get();
        int offset = this.elementIndex(consumerIndex);
        E e = this.readElement(offset);
        if (e == null)
        {
            return null;
        }
        else
        {
            this.setConsumerIndex(consumerIndex + 1);
            this.setElement(offset, (E) null);
            return e;
        }
    }

    @Override
    public boolean offer(E e, E v1)
    {
        // Offers v1 only after e was accepted; true means both were queued.
        return offer(e) && offer(v1);
    }
}
