/*
 * Runs fixed module/version maps through the shared adapter to check version validation, download
 * URL building, classifier choice, make-module rules and distribution slot naming.
 */
package com.fentalio.hdp.eclipse.server.adapter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDistribution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The module rules that the engine's install jobs take from the adapter.
 */
public class HdpAdapterImplTest
{
  /**
   * The static adapter is built when IHdpAdapter initializes, so every test here uses the same
   * instance.
   */
  private static final IHdpAdapter API = IHdpAdapter.API;

  private static Map<String, String> versions(String... moduleVersions)
  {
    Map<String, String> map = new HashMap<String, String>();
    // The arguments alternate key and value, so versions("hive", "2.1.1") gives {hive=2.1.1}. An
    // odd count throws ArrayIndexOutOfBoundsException when it reaches the last key.
    for(int i=0; i<moduleVersions.length; i+=2) map.put(moduleVersions[i], moduleVersions[i+1]);
    return map;
  }

  @Test
  public void hiveSparkVersionMustFitHive()
  {
    // A fitting set yields null, since only a mismatch produces a message.
    assertNull(API.validateRuntimeModules(versions("hive", "2.1.1", "hive-spark", "1.6.3", "hadoop", "2.7.3")));
    String message = API.validateRuntimeModules(versions("hive", "2.3.2", "hive-spark", "1.6.3"));
    // The expected text must match exactly.
    assertEquals("HIVE SPARK version 1.6 does not support HIVE versoin: 2.3.2, suggest to use 2.0.0", message);
  }

  @Test
  public void moduleDownloadUrl()
  {
    Map<String, String> urls = versions("url.archive", "file:/srv/mirror");
    // Traced: urls[url.archive] is file:/srv/mirror, then /hadoop/common is added, then "hadoop-"
    // + "2.7.3" + ".tar.gz".
    assertEquals("file:/srv/mirror/hadoop/common/hadoop-2.7.3.tar.gz",
      API.getModuleDownloadUrl(urls, "hadoop", "2.7.3", "url.archive", "hadoop/common", "hadoop-", ".tar.gz"));
  }

  @Test
  public void hiveSparkIsClassifiedByHadoopVersion()
  {
    Map<String, String> selected = versions("hadoop", "2.7.3", "hive-spark", "1.6.3");
    // hive-spark takes "hadoop-" plus the selected hadoop version.
    assertEquals("hadoop-2.7.3", API.getMouldeClassifier("hive-spark", selected));
    assertNull(API.getMouldeClassifier("hive", selected));
    // Other modules get null, and so does hive-spark when the map has no hadoop entry.
    assertNull(API.getMouldeClassifier("hive-spark", versions("hive-spark", "1.6.3")));
  }

  @Test
  public void makeModulesTakeNoExtraParameters()
  {
    assertTrue(API.hasInstallMakeModules(new String[] { "hadoop", ModuleConstants.FIRST_INSTALL_MAKE_MODULE }));
    // impala in the list makes hasInstallMakeModules true, and its make parameters are null rather
    // than an empty array.
    assertNull(API.getMakeParameters(ModuleConstants.FIRST_INSTALL_MAKE_MODULE, versions("hadoop", "2.7.3")));
  }

  @Test
  public void classifiedDistributionsTakeTheirOwnSlots()
  {
    Map<String, String> props = new HashMap<String, String>();
    List<String> names = new ArrayList<String>();
    API.retrieveInstallModuleProjectSetting("spark", "1.6.3",
      new IHdpAdapterDistribution[] { distribution("spark-bin.tgz", "bin"), distribution("spark-src.tgz", "src") },
      props, names);
    // Each classified distribution takes its own numbered slot, counted from 1 in array order.
    assertEquals(Arrays.asList("distribution1", "distribution2"), names);
    // Slot properties are keyed "<slot>.<field>".
    assertEquals("spark-bin.tgz", props.get("distribution1.file"));
    assertEquals("src", props.get("distribution2.classifier"));
  }

  private static IHdpAdapterDistribution distribution(final String file, final String classifier)
  {
    // In this stub the artifact id and type are fixed, while the file path and classifier vary.
    return new IHdpAdapterDistribution()
    {
      public String getFilePath() { return file; }
      public String getArtifactId() { return "spark"; }
      public String getClassifier() { return classifier; }
      public String getType() { return "tgz"; }
    };
  }
}
