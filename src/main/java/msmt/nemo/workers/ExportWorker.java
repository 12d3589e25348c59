/*
 * Background task that writes a Scenario to a file as a MATLAB function script. It makes two
 * passes over platforms, sources and modes: the first counts modes to size the progress steps, the
 * second writes one theSystem(sysNum) block per mode, with end markers after each source and
 * platform. A header of MATLAB comments and the function line come first. Code that creates the
 * task must set scene and outputFile before it runs.
 */
package msmt.nemo.workers;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

import msmt.model.Mode;
import msmt.model.ModeTable;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.SimArea;
import msmt.model.Source;
import msmt.model.trackgen.TRACKTYPE;
import msmt.nemo.view.MammalApp;

import org.jdesktop.application.Task;

import rangeware.util.point.ITangentialPoint;

public class ExportWorker extends Task<Object, Void>
{
	/**
	 * Must be assigned before execution; the asserts check this only when assertions are enabled.
	 */
	protected Scenario scene;
	protected File outputFile;

	protected ExportWorker()
	{
		super(MammalApp.getApplication());
	}

	@Override
	protected Object doInBackground() throws Exception
	{
		// Runs on a background thread, so the Swing GUI is not referenced here.
		assert (scene != null) : "ExportWorker: Scenario not assigned";
		assert (outputFile != null) : "ExportWorker: outputFile not assigned";
		// Used to turn platform positions into x/y values and to supply the operational bounds.
		SimArea oparea = scene.getOperationalArea();

		PrintStream out = null;
		try
		{
			// Opening the stream creates or truncates the file before modes are counted, so a
			// scenario with no modes leaves an empty file.
			out = new PrintStream(outputFile);
			int mode_count = 0;
			for (Platform p : scene.getPlatformsRaw())
			{
				for (Source s : p.getSourcesRaw())
				{
					mode_count += s.getModesRaw().size();
				}
			}
			if (mode_count == 0)
			{
				setMessage("No Modes to Export");
				return null;
			}
			// Each mode advances progress by an equal share; for example, 4 modes give 0.25 each.
			float progress_chunk = 1.0f / mode_count;

			setMessage("Export beginning");
			float progress = 0;
			setProgress(progress);

			int sysNum;
			// <editor-fold defaultstate="collapsed"
			// desc="***File Header Section">
			out
					.println("% NEMO2 Scenario Builder Generated MATLAB Export");
			out.println("%");
			out.print("% Classification: ");
			out.println(ModeTable.getClassification());
			out.print("% Export Date: ");
			// The date is formatted in the default locale's date style.
			out.println(DateFormat.getDateInstance().format(new Date()));
			out.print("% Operational Area: ");
			out.println(scene.getOperationalArea().getAreaName());
			out.print("% Simulation Absolute Date: ");
			out.println(DateFormat.getDateInstance().format(
					scene.getStartTime()));
			out.print("% Scenario Created By: ");
			out.println(scene.getAnalystName());
			out.println("%");
			out.println("%");
			out.print("function [theSystem] = ");
			// make the function name a usable MATLAB identifier
			String funcName = scene.getEventName() + "Scenario";
			// simple char test
			if (!funcName.matches("[A-Za-z][A-Za-z0-9_]*"))
			{
				// Each non-word character becomes an underscore; for example, event "Test 1" gives
				// "Test 1Scenario", which fails the pattern and becomes "Test_1Scenario". A name
				// that then starts with a digit or "_" gets "Event" before it: "1st" gives
				// "Event1stScenario".
				funcName = funcName.replaceAll("[^\\w]", "_");
				if (!Character.isLetter(funcName.charAt(0)))
				{
					funcName = "Event" + funcName;
				}
			}
			out.print(funcName);
			out.println("()");
			out.println("%");
			// </editor-fold>

			sysNum = 1;
			for (Platform p : scene.getPlatformsRaw())
			{
				for (Source s : p.getSourcesRaw())
				{
					for (Mode m : s.getModesRaw())
					{
						out.print("sysNum = ");
						out.print(sysNum);
						out.println(";");
						out.println();
						out.println("theSystem(sysNum).cassVersion = 2;");
						out.println("theSystem(sysNum).LFAsource = false;");
						out.println("theSystem(sysNum).beamPattern = [];");
						out.println("theSystem(sysNum).color = [0 0 0]; ");
						out.println("theSystem(sysNum).symbol = '.';");
						out.println("theSystem(sysNum).np = 24;");
						// The position is taken at the platform's start time and printed rounded
						// to whole units.
						ITangentialPoint point = oparea.getXYZ(p
								.getPositionAtTime(p.getStartTime(), oparea));
						out.printf("theSystem(sysNum).x = [%.0f];%n", point.getX());
						out.printf("theSystem(sysNum).y = [%.0f];%n", point.getY());
						if (p.getTrackDef().getTrackType() == TRACKTYPE.STATIONARY)
						{
							// Stationary tracks always get course 0.0, whatever initial course the
							// track definition holds.
							out.printf("theSystem(sysNum).course = 0.0;%n");
						}
						else
						{
						out.printf("theSystem(sysNum).course = [%.0f];%n", p.getTrackDef()
								.getInitialCourse());
						}
						out.print("theSystem(sysNum).label = '");
						// A quote inside a MATLAB string is written twice.
						out.print(m.getPSMName().replace("'", "''"));
						out.println("';");
						out.print("theSystem(sysNum).sourceLevel = [");
						out.print(m.getSourceLevel());
						out.println("];");
						out.print("theSystem(sysNum).pulseLength = [");
						out.print(m.getPulseLength());
						out.println("];");
						out.print("theSystem(sysNum).cassFile = {'");
						out.print(scene.getTimeFrame());
						out.println("'};");
						out.println("theSystem(sysNum).cassFilePtr = 1;");
						out
								.println("theSystem(sysNum).numCassFiles = length(theSystem(sysNum).cassFile);");
						out.print("theSystem(sysNum).fpRadius = ");
						out.print(m.getRadius());
						out.println(";");
						out.print("theSystem(sysNum).trackType = ");
						out.print(p.getTrackDef().codeMATLAB());
						out.println(";");
						out.print("theSystem(sysNum).numSecs = [");
						out.print(m.getDuration().getAsSeconds());
						out.println("];");
						out.print("theSystem(sysNum).repRate = ");
						out.print(m.getPulseInterval().getAsSeconds());
						out.println(";");
						// In printf, "%%" writes a single percent sign, which starts a MATLAB
						// comment line.
						out.printf("%% track depth %.0f, mode offset %.0f%n",
								p.getTrackDef().getInitialDepth(), m
										.getDepthOffset());
						// Depth is the track's initial depth plus the mode's offset; for example,
						// 100 plus 20 prints " 120.0".
						out.printf(
								"theSystem(sysNum).depth = %6.1f;%n",
								p.getTrackDef().getInitialDepth()
										+ m.getDepthOffset());
						out.print("theSystem(sysNum).speed = ");
						out.print(p.getTrackDef().getInitialSpeed());
						out.println(";");
						out.print("theSystem(sysNum).horizontalBW = [");
						out.print(m.getHorizontalBeamWidth());
						out.println("];");
						out.print("theSystem(sysNum).beamOffset = ");
						out.print(m.getRelativeBeamAngle());
						out.println(";");
						out.println("theSystem(sysNum).footprintPattern = '';");
						out.println("theSystem(sysNum).delayFirstPing = 0;");

						// The mode's start relative to the scenario start, in seconds; for
						// example, a difference of 90,000 ms prints 90.0.
						out
								.println("theSystem(sysNum).startTimeInScenario = ["
										+ (m.getStartTime().getTime() - scene
												.getStartTime().getTime())
										/ 1000.0 + "];");
						out.print("%Area Definition ");
						out.println(p.getTrackDef().getLimitFileName());
						String xlist, ylist;

						// track bounded by the operational area limits
						if (p.getTrackDef().isOpsBounds())
						{
							// Tracks flagged as ops-bounded take the operational area's ops
							// limits; the others take the bounds named by the track's limit file.
							xlist = oparea.getBoundsXList(oparea.getOpsLimits()
									.getGeoList());
							ylist = oparea.getBoundsYList(oparea.getOpsLimits()
									.getGeoList());
						}
						else
						{
							xlist = scene.getOperationalArea()
									.getBoundsXList(
											p.getTrackDef().getLimitFileName());
							ylist = scene.getOperationalArea()
									.getBoundsYList(
											p.getTrackDef().getLimitFileName());
						}

						out.print("theSystem(sysNum).vehicleOpAreaX = [");
						out.print(xlist);
						out.println("];");
						out.print("theSystem(sysNum).vehicleOpAreaY = [");
						out.print(ylist);
						out.println("];");

						out.println("%");
						out.println("% End of Mode");
						sysNum++;

						progress += progress_chunk;
						// The float sum of the steps can drift slightly above 1.0, for example
						// with three steps of 0.33333334, so it is clamped.
						if (progress > 1.0f)
						{
							progress = 1.0f;
						}
						setProgress(progress);
					}
					out.println("% End of Source");
				}
				out.println("% End of Platform");
			}
			// The print stream keeps its write errors (a full disk, say) to itself until asked.
			if (out.checkError())
			{
				setMessage("Export failed");
				throw new IOException("Error writing " + outputFile.getPath());
			}
			setMessage("Export complete");
		}
		catch (Exception e)
		{
			// The exception is rethrown unchanged, and the finally block still closes the stream.
			throw e;
		}
		finally
		{
			// out is still null if opening the file failed.
			if (out != null)
			{
				out.close();
			}
		}
		return null;
	}
}
