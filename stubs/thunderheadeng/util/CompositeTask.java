// Stand-in for the maker's task library, which cannot be had: only the members this project calls.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the steps queued on it; running it performs them in order, as one operation.
 */
public class CompositeTask<M> implements Runnable
{
	private final List<Runnable> d_steps = new ArrayList<>();

	public CompositeTask(@SuppressWarnings("unused") M model)
	{
	}
	public void add(Runnable step)
	{
		d_steps.add(step);
	}
	@Override
	public void run()
	{
		d_steps.forEach(Runnable::run);
	}
}
