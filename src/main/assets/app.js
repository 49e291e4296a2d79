// The older reader page's script (fragments/ArticleViewFragment inlines it before </body> and calls
// init() when the page has loaded). It reports taps through window.nativeEventHandler:
// onBodyClicked(), onImageClicked(src, alt), onLinkClicked(url), onYoutubeClicked(videoId),
// onSlideshowClicked('{"images":[...],"captions":[...]}') and onRelatedClicked("article/<id>"),
// and lets the app set the background theme and the text size (setBackground, setTextSize).
var backgrounds = {
  black: ['#000', '#fff'],
  sepia: ['#f4efe3', '#5a4129'],
  white: ['#fff', '#333']
};

function setBackground(theme) {
  var colors = backgrounds[theme] || backgrounds.white;
  document.body.style.background = colors[0];
  document.body.style.color = colors[1];
}

function setTextSize(size) {
  document.body.style.fontSize = size;
}

function youtubeId(url) {
  var match = /(?:youtube\.com\/(?:watch\?v=|embed\/)|youtu\.be\/)([\w-]+)/.exec(url || '');
  return match ? match[1] : null;
}

function onPageClick(event) {
  var handler = window.nativeEventHandler;
  if (!handler) return;
  var target = event.target;

  var related = target.closest('[data-related]');
  if (related) {
    event.preventDefault();
    handler.onRelatedClicked(related.getAttribute('data-related'));
    return;
  }
  if (target.tagName === 'IMG') {
    event.preventDefault();
    var slideshow = target.closest('.feature-slideshow');
    if (slideshow) {
      var images = [];
      var captions = [];
      slideshow.querySelectorAll('img').forEach(function (img) {
        images.push(img.getAttribute('src') || '');
        var figure = img.closest('figure');
        var caption = figure ? figure.querySelector('figcaption') : null;
        captions.push(caption ? caption.textContent.trim() : (img.getAttribute('alt') || ''));
      });
      handler.onSlideshowClicked(JSON.stringify({ images: images, captions: captions }));
    } else {
      handler.onImageClicked(target.getAttribute('src') || '', target.getAttribute('alt') || '');
    }
    return;
  }
  var frame = target.closest('iframe[src]');
  var link = target.closest('a[href]');
  var url = frame ? frame.getAttribute('src') : (link ? link.href : null);
  if (url) {
    event.preventDefault();
    var videoId = youtubeId(url);
    if (videoId) handler.onYoutubeClicked(videoId);
    else handler.onLinkClicked(url);
    return;
  }
  handler.onBodyClicked();
}

function init() {
  if (window.appInitialized) return;
  window.appInitialized = true;
  document.addEventListener('click', onPageClick, true);
}
