/*
 * Negates an EqualToClassPredicate as a Guava Predicate; two negations are equal when their
 * targets are equal.
 */
package unnamed;

import java.io.Serializable;
import com.google.common.base.Predicate;

public final class NotPredicate implements Predicate, Serializable
{
	public final EqualToClassPredicate target;

	public NotPredicate(EqualToClassPredicate target)
	{
		this.target = target;
	}

	@Override
    public final boolean apply(Object t)
	{
		return !this.target.apply(t);
	}

	@Override
    public final boolean equals(Object other)
	{
		if (other instanceof NotPredicate)
		{
			NotPredicate that = (NotPredicate) other;
			return this.target.equals(that.target);
		}
		return false;
	}

	@Override
    public final int hashCode()
	{
		// x ^ -1 equals ~x, so the negation never hashes the same as its target; a target hash of
		// 5 gives -6.
		return this.target.hashCode() ^ -1;
	}

	@Override
    public final String toString()
	{
		return "Predicates.not(" + this.target + ")";
	}
}
