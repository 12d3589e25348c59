/*
 * Task that posts a start message, sleeps five seconds on its background thread, posts a
 * completion message and returns null.
 */
package msmt.nemo.workers;

import msmt.model.Scenario;
import msmt.nemo.view.MammalApp;

import org.jdesktop.application.Task;

public class GoWorker<T> extends Task<T, Void>
{

	public GoWorker(MammalApp app, Scenario scene)
	{
		super(app);
	}

	@Override
	protected T doInBackground() throws Exception
	{
		setMessage("Scenario validation beginning");
		Thread.sleep(5000);
		setMessage("Scenario validation complete");
		return null;
	}

}
