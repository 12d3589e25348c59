/*
 * Starts the single-frame desktop application: it logs the version and process id, creates the
 * shared ControlPoint, and builds the main view. It then subscribes the view to every
 * ScenarioOutTopic on the event bus, opens a new scenario and shows the frame.
 */
package msmt.nemo.view;

import java.lang.management.ManagementFactory;
import java.util.EventObject;

import javax.swing.ImageIcon;

import msmt.model.ControlPoint;
import msmt.model.ScenarioOutTopic;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

public class MammalApp extends SingleFrameApplication {
    private static final Logger logger = LogManager.getLogger(MammalApp.class );
    /**
     * Created only in startup, so it is null until the framework has run startup.
     */
    private ControlPoint crtlPoint;
	/**
	 * Precondition: startup must already have run. With assertions enabled, an earlier call fails
	 * the assert.
	 */
	public final void projectDirChanged() {
		assert crtlPoint != null : "MammalApp: crtlPoint is null";
		crtlPoint.changeProjectDir();
	}

	@Override protected void startup() {
    	ResourceMap resourceMap = getContext().getResourceMap();
		String version = resourceMap.getString("Application.version");
		// The part of the runtime name before '@', which on common JVMs is the process id.
		String id = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
		logger.info("startup: Scenario Builder " + version + ", pid:" + id);
		
		crtlPoint = new ControlPoint();
        MammalView view = new MammalView(this);
        view.getFrame().setIconImage( new ImageIcon( resourceMap.getString("Application.icon") ).getImage() );

        // The view is subscribed under each topic's string name, so it receives every output topic
        // the model publishes.
        for (ScenarioOutTopic topic : ScenarioOutTopic.values()) {
        	EventBus.subscribe(topic.toString(),view);   	
        }     
        view.newScenario();               
        
        show(view);
    }
 
	@Override
	public void exit(EventObject event) {
		logger.info("exit");
		super.exit(event);
	    }
	 
    
    /**
     * Overridden with an empty body, so the framework applies no extra window configuration here.
     */
    @Override protected void configureWindow(java.awt.Window root) {
    }

    /**
     * Returns the framework-held singleton, the same instance that launch created.
     */
    public static MammalApp getApplication() {
        return Application.getInstance(MammalApp.class);
    }

    
    public static void main(String[] args) {
        launch(MammalApp.class, args);
    }
}
