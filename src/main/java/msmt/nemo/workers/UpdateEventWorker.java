/*
 * Task that posts a starting message, sleeps two seconds on its background thread and returns
 * null.
 */
package msmt.nemo.workers;

import msmt.model.Scenario;
import msmt.nemo.view.MammalApp;

import org.jdesktop.application.Task;

public class UpdateEventWorker extends Task<Object, Void>
{
	protected Scenario scene;
	public UpdateEventWorker()
	{
		super(MammalApp.getApplication());
	}

	@Override
	protected Object doInBackground() throws Exception
	{
		setMessage("Beginning Event Folder Update");
		Thread.sleep(2000);
		return null;
	}

}
