/*
 * Read-through cache over a SyncPersistence store. Each caching call turns the key into a string
 * and returns the stored value unless forceRefresh is set. Otherwise it calls the supplier and
 * saves the supplier's value only when one is present. The two caching overloads differ only in
 * passing timeToLive and now to save.
 */
package it.norlarel.sdk.internal.persistence.sync;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.function.Supplier;

import java.io.Serializable;
import java.util.Date;

public class SyncPersistenceCacheImpl implements SyncPersistenceCache
{
	/**
	 * Set once by the constructor; both caching overloads use it, and persistence() hands out this
	 * same instance.
	 */
	private SyncPersistence<Serializable> persistence;

	public SyncPersistenceCacheImpl(final SyncPersistence<Serializable> p)
	{
		persistence = p;
	}

	@Override
	public SyncPersistence<Serializable> persistence()
	{
		return persistence;
	}

	@Override
	public <KEY, L> Exceptional<L> caching(final KEY key, boolean forceRefresh, final Supplier<Exceptional<L>> supplier)
	{
		String cacheKey = keyString(key);

		Optional<L> optional = forceRefresh ? Optional.<L>empty() : this.<L, Serializable>as(persistence.load(cacheKey)).getOptional();

		if(optional.isPresent())
		{
			return Exceptional.of(optional::get);
		}
		else
		{
			Exceptional<L> exceptional = supplier.get();

			// A failed supplier result is returned without being saved, so the next call runs the
			// supplier again. A present value is cast to Serializable before saving.
			exceptional.ifPresent(l -> persistence.save((Serializable)l, cacheKey));

			return exceptional;
		}
	}

	@Override
	public <KEY, L> Exceptional<L> caching(final KEY key, boolean forceRefresh, long timeToLive, Date now, final Supplier<Exceptional<L>> supplier)
	{
		String cacheKey = keyString(key);

		Optional<L> optional = forceRefresh ? Optional.<L>empty() : this.<L, Serializable>as(persistence.load(cacheKey)).getOptional();

		if(optional.isPresent())
		{
			return Exceptional.of(optional::get);
		}
		else
		{
			Exceptional<L> exceptional = supplier.get();

			// Loading is the same as in the other overload; only the save receives timeToLive and
			// now.
			exceptional.ifPresent(l -> persistence.save((Serializable)l, cacheKey, timeToLive, now));

			return exceptional;
		}
	}

	// Re-types the stored value; an absent value becomes an error
	private <S, L> Exceptional<S> as(Exceptional<L> lExceptional)
	{
		// A failed load also ends as an error here, which caching reads as an empty Optional
		// through getOptional.
		return Exceptional.of(() -> lExceptional.map(l -> (S)l).getOrThrow(new Exception("value not present")));
	}

	private <S, L> Optional<S> as(Optional<L> lOptional)
	{
		try
		{
			return lOptional.map(l -> (S)l);
		}
		catch (ClassCastException e)
		{
			return Optional.empty();
		}
	}

	private <KEY> String keyString(KEY key)
	{
		// A null key throws here, and keys with equal toString output share one entry.
		return key.toString();
	}
}
