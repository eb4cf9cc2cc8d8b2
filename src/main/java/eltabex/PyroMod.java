package eltabex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.domain.tags.TagRoot;

import thunderheadeng.util.CompositeTask;

/**
 * The model: its tags, the selection, and the tasks that change it.
 */
public class PyroMod
{
	private final SelectionModel d_selection = new SelectionModel();
	private final TagRoot d_tags = new TagRoot();
	private final TaskManager d_taskManager = new TaskManager();

	public SelectionModel getSelectionModel()
	{
		return d_selection;
	}
	public TagRoot getTags()
	{
		return d_tags;
	}
	public TaskManager getTaskManager()
	{
		return d_taskManager;
	}

	public static class SelectionModel
	{
		private Collection<?> d_selected = List.of();

		public void setSelected(Collection<?> selected)
		{
			d_selected = selected;
		}
		/**
		 * The selected objects of the given type.
		 */
		public <T> Collection<T> flatten(Class<T> type)
		{
			List<T> objs = new ArrayList<>();
			for(Object obj : d_selected)
			{
				if(type.isInstance(obj))
					objs.add(type.cast(obj));
			}
			return objs;
		}
	}

	public static class TaskManager
	{
		/**
		 * Runs the task, then lets the main window show the change.
		 */
		public void exec(CompositeTask<?> task, @SuppressWarnings("unused") String name)
		{
			task.run();
			EltaBex.getApp().getActiveFrame().repaint();
		}
	}
}
